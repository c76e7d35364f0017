/*
 * Tests that drive Table directly, with a seeded Random, typed input from a StringReader and all
 * output captured in one ByteArrayOutputStream. The helpers build a level-0 table, turn card text
 * into card codes and deal third street the way playHand does. The tests cover seating, the chip
 * totals after a whole hand, re-asking on bad input, the unseen-card counts, layered pot payouts,
 * the bring-in, the four-bet cap, main's argument checks and CardPlayer's hand evaluator.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Random;
import org.junit.Test;

public class TableTest {
   /**
    * Collects everything a test prints, so prompts() counts every prompt printed since the test
    * began.
    */
   private ByteArrayOutputStream printed = new ByteArrayOutputStream();

   private Table table(int seats, long seed, String input) {
      return new Table(seats, 0, new Random(seed), new BufferedReader(new StringReader(input)), new PrintStream(this.printed));
   }

   // Card text such as "TH" back to its code.
   private static int[] cards(String text) {
      // Slots with no word stay -1, so a six-card string such as the fourth evaluator hand leaves
      // slot 6 empty.
      int[] cards = new int[]{-1, -1, -1, -1, -1, -1, -1};
      String[] words = text.split(" ");
      for(int i = 0; i < words.length; ++i) {
         // The code is the rank's place in rankChars plus 13 times the suit's place in suitChars.
         cards[i] = String.valueOf(CardPlayer.rankChars).indexOf(words[i].charAt(0)) + 13 * String.valueOf(CardPlayer.suitChars).indexOf(words[i].charAt(1));
      }

      return cards;
   }

   // Starts a hand and deals third street, as playHand does.
   private static Table thirdStreet(Table table) {
      table.newHand();
      // deal reads round to choose slots 0..2 and STREETS[0], and newHand does not set it.
      table.round = 2;
      table.deal();
      return table;
   }

   private int prompts() {
      // Each prompt is followed by its word list, so the split gives one more piece than there are
      // prompts.
      return this.printed.toString().split("Your move").length - 1;
   }

   @Test
   public void seatsTheUserAndOpponentsFromPickCard() {
      for(int seed = 0; seed < 20; ++seed) {
         Table table = this.table(6, seed, "");
         assertEquals(-1, table.players[0].strategy);
         assertEquals("XXX", table.players[0].tag);
         int used = 0;
         for(int seat = 1; seat < 6; ++seat) {
            CardPlayer player = table.players[seat];
            assertEquals(seat, player.seatIndex);
            assertEquals(1000, player.chips);
            assertTrue(player.strategy >= 1 && player.strategy <= 101);
            // Card 88 has no flag bit (bitFor), so only 89..102 are kept apart.
            if(player.strategy > 88 && CardPlayer.isFaceCard(player.strategy)) {
               // Table passes usedFlags to pickCard across seats, so no flag bit may be taken by
               // two seats at one table.
               assertEquals("seed " + seed, 0, used & 1 << player.strategy - 89);
               used |= 1 << player.strategy - 89;
            }

            // randomCode leaves the third place blank where it does not move the letters.
            assertTrue(player.tag, player.tag.matches("[A-Z]{2}[A-Z ]"));
         }
      }
   }

   @Test
   public void playsASeededHandAmongComputerPlayers() throws IOException {
      Table table = new Table(4, 0, new Random(4), new BufferedReader(new StringReader("")), new PrintStream(this.printed)) {
         @Override
         void turn(int seat) throws IOException {
            // allowedFor is read before super.turn, because the move itself changes currentBet and
            // paid; fold (2) is accepted on any turn.
            int allowed = this.allowedFor(seat);
            super.turn(seat);
            int move = this.players[seat].lastAction;
            assertTrue(move + " offered " + allowed, move == 2 || (move & allowed) != 0);
         }
      };
      // A computer player takes the user's seat, so no input is read. Chips are set again because
      // the constructor gave 1000 only to the seat it replaced.
      table.players[0] = new CardPlayer(CardPlayer.pickCard(0, 0, false, false, 0, table), 0, table, 0);
      table.players[0].chips = 1000;
      table.playHand();
      int chips = 0;
      int spent = 0;
      int best = -1;
      int[][] results = new int[4][6];
      for(int seat = 0; seat < 4; ++seat) {
         CardPlayer player = table.players[seat];
         chips += player.chips;
         spent += player.spent;
         if(player.lastAction != 2) {
            table.evaluator.evaluateSet(player.hand.clone(), results[seat]);
            if(best < 0 || CardPlayer.compareHands(results[seat], results[best]) > 0) {
               best = seat;
            }
         }
      }

      // No chips are made or lost: four seats of 1000 each.
      assertEquals(4000, chips);
      assertEquals(0, table.pot);
      assertTrue(this.printed.toString().contains("Seventh street"));
      // The best hand still in is expected to have won every chip spent, its own included.
      assertEquals(1000 - table.players[best].spent + spent, table.players[best].chips);
   }

   @Test
   public void asksTheUserAgainUntilAnAllowedWordIsTyped() throws IOException {
      // A blank line and "foo" match no allowed word, so readMove asks three times before "call"
      // is taken.
      Table table = thirdStreet(this.table(2, 10, "\nfoo\ncall\n"));
      table.bet();
      CardPlayer user = table.players[0];
      assertEquals(3, this.prompts());
      assertEquals(8, user.lastAction);
      assertEquals(table.players[1].spent, user.spent);
      assertEquals(1000 - user.spent, user.chips);
      // The call matches what seat 1 put in, so the pot is twice the user's spend.
      assertEquals(2 * user.spent, table.pot);
   }

   @Test
   public void marksAndUnmarksCardsAndShowsOnlyFaceUpCards() {
      // Five streets are dealt without betting; three seats with four face-up slots each show 12
      // cards.
      Table table = this.table(3, 1, "");
      table.newHand();
      for(table.round = 2; table.round <= 6; ++table.round) {
         table.deal();
      }

      int[] ranks = table.unseenRanks.clone();
      int[] suits = table.unseenSuits.clone();
      // 52 cards less the 12 face up.
      assertEquals(40, suits[0] + suits[1] + suits[2] + suits[3]);
      assertEquals(ranks[0], ranks[13]);
      int[] hand = table.players[1].hand;
      // Only seat 1's three face-down cards are still counted, so 40 drops to 37.
      table.markCards(hand);
      assertEquals(37, table.unseenSuits[0] + table.unseenSuits[1] + table.unseenSuits[2] + table.unseenSuits[3]);
      // The face-up cards were not counted, so they do not come back.
      table.unmarkCards(hand);
      assertArrayEquals(ranks, table.unseenRanks);
      assertArrayEquals(suits, table.unseenSuits);
      int[] shown = new int[7];
      // copyHandOf keeps only slots 2..5 and blanks the rest.
      table.copyHandOf(shown, 1);
      assertArrayEquals(new int[]{-1, -1, hand[2], hand[3], hand[4], hand[5], -1}, shown);
   }

   @Test
   public void aShortAllInWinsOnlyWhatItCouldMatchAndEqualHandsSplit() {
      // The pot is 452. The first layer is 50 from each seat, 150 in all, and goes to the four
      // aces. The next layer is 151 from each of seats 1 and 2, 302 in all, and their equal
      // king-high straights split it 151 each.
      Table table = this.table(3, 0, "");
      table.newHand();
      String[] hands = new String[]{"AS AH AD AC 2C 3D 4H", "9S TH JD QC KS 2C 3D", "9H TD JC QS KH 2D 4C"};
      int[] spent = new int[]{50, 201, 201};
      for(int seat = 0; seat < 3; ++seat) {
         CardPlayer.copyCards(cards(hands[seat]), table.players[seat].hand);
         table.players[seat].spent = spent[seat];
         table.players[seat].chips -= spent[seat];
         table.pot += spent[seat];
      }

      table.showdown();
      assertEquals(950 + 150, table.players[0].chips);
      assertEquals(799 + 151, table.players[1].chips);
      assertEquals(799 + 151, table.players[2].chips);
      assertEquals(0, table.pot);
   }

   @Test
   public void theLowestFaceUpCardBringsIn() throws IOException {
      Table table = thirdStreet(this.table(5, 3, ""));
      int lowest = 0;
      for(int seat = 1; seat < 5; ++seat) {
         // Ace high, deuce low; equal values go by suit.
         int card = table.players[seat].hand[2];
         int low = table.players[lowest].hand[2];
         // Equal values fall back to the lower card code.
         if((card + 12) % 13 < (low + 12) % 13 || (card + 12) % 13 == (low + 12) % 13 && card < low) {
            lowest = seat;
         }
      }

      assertEquals(1, table.players[lowest].position);
      assertEquals(2, table.players[(lowest + 1) % 5].position);
      // The bring-in may bring (4) or bet the small bet (16).
      assertEquals(4 | 16, table.allowedFor(lowest));
      // Short of the small bet, the bring-in is the only move and decide takes it by itself.
      table.players[lowest].chips = 7;
      assertEquals(4, table.allowedFor(lowest));
      table.turn(lowest);
      assertEquals(4, table.players[lowest].lastAction);
      // A bring puts in half the small blind: 10 / 2 = 5.
      assertEquals(5, table.pot);
   }

   @Test
   public void capsTheBetsAtFourAndReopensAfterEachRaise() throws IOException {
      // Both seats read from this one input. The bet lifts currentBet to 10, and each raise adds
      // 10, giving 20, 30 and 40. The fourth bet clears raiseAllowed.
      Table table = this.table(2, 0, "bet\nraise\nraise\nraise\nraise\ncall\n");
      table.players[1] = new CardPlayer(-1, 1, table, 0);
      table.players[1].chips = 1000;
      thirdStreet(table).bet();
      // The fifth raise is not offered, so it asks again and takes the call.
      assertEquals(6, this.prompts());
      assertFalse(table.raiseAllowed);
      assertEquals(40, table.currentBet);
      assertEquals(80, table.pot);
   }

   @Test
   public void theStartChecksItsArgumentsAndEndsAtEndOfInput() throws IOException {
      PrintStream stdout = System.out;
      InputStream stdin = System.in;
      try {
         System.setOut(new PrintStream(this.printed));
         System.setIn(new ByteArrayInputStream("fold\n".getBytes()));
         // Seven seats, level 6 and a non-number all print usage; "x" does it through seats = 0.
         // The last call plays until the single "fold" line is used up and the end of input stops
         // it.
         Table.main(new String[]{"7"});
         Table.main(new String[]{"3", "6"});
         Table.main(new String[]{"x"});
         Table.main(new String[]{"2", "5"});
      } finally {
         System.setOut(stdout);
         System.setIn(stdin);
      }

      String text = this.printed.toString();
      assertEquals(3, text.split("usage:").length - 1);
      assertTrue(text.contains("Third street"));
   }

   @Test
   public void evaluateSetRanksStraightsFlushesAndFullHouses() {
      CardPlayer evaluator = new CardPlayer();
      String[] hands = new String[]{"TH 9S 9H 9C 8H JC QD", "5H 5S 3S 5C 4H 7D 6S", "JH 4D AD 4H 5H 3H 2H", "7S 6S 5H 9S KS 8S", "AC 2D 3H 4S 5C KD KH", "KC KD KH AS AH 2C 7D"};
      // Each array starts with the HAND_NAMES index, then the ranks, with deuce as 1 and ace as
      // 13. The wheel's top card, a five, reads as 4.
      int[][] expected = new int[][]{{5, 11, -1, -1, -1, -1}, {5, 6, -1, -1, -1, -1}, {6, 10, 4, 3, 2, 1}, {6, 12, 8, 7, 6, 5}, {5, 4, -1, -1, -1, -1}, {7, 12, 13, -1, -1, -1}};
      int[][] results = new int[6][6];
      for(int i = 0; i < 6; ++i) {
         evaluator.evaluateSet(cards(hands[i]), results[i]);
         assertArrayEquals(hands[i], expected[i], results[i]);
      }

      // A full house beats a flush, a flush beats a straight, and the queen-high straight beats
      // the wheel.
      assertEquals(1, CardPlayer.compareHands(results[5], results[2]));
      assertEquals(1, CardPlayer.compareHands(results[2], results[0]));
      assertEquals(1, CardPlayer.compareHands(results[0], results[4]));
   }

   @Test
   public void aComputerCountsAStraightFlushDraw() {
      Table table = this.table(2, 0, "");
      table.players[1] = new CardPlayer(7, 1, table, 0);
      table.players[1].chips = 1000;
      table.newHand();
      // Round 3 is fourth street, so each seat holds four cards.
      table.round = 3;
      table.playerCount = 2;
      CardPlayer.copyCards(cards("2D 9H JS QH"), table.players[0].hand);
      CardPlayer.copyCards(cards("4C 5C 6C KD"), table.players[1].hand);
      table.players[1].beginGame();
      // Plan 7 ends with playWeighted(1), which reads every seat's hand with buildSet.
      for(int step = 0; step < 3; ++step) {
         table.players[1].decide(2 | 8 | 16);
      }

      // The ten-thousands of bestHand[0] hold the hand class; 9 is a straight flush, built from
      // the seat's 4C 5C 6C.
      assertEquals(9, table.players[1].bestHand[0] / 10000);
   }
}
