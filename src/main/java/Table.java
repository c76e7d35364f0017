import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Random;

/**
 * The seven-card stud table: the user at seat 0 against CardPlayer opponents. It deals the
 * streets, runs the betting through decide() and pays out the pot.
 */
public class Table {
   // The typed words, in the order of the move bits 1, 2, 4 ... 64.
   static final String[] WORDS = new String[]{"check", "fold", "bring", "call", "bet", "raise", "allin"};
   static final String[] HAND_NAMES = new String[]{"", "high card", "pair", "two pair", "three of a kind", "straight", "flush", "full house", "four of a kind", "straight flush"};
   static final String[] STREETS = new String[]{"Third", "Fourth", "Fifth", "Sixth", "Seventh"};
   final Random random;
   // evaluateSet and compareHands for the table's own use.
   final CardPlayer evaluator = new CardPlayer();
   CardPlayer[] players;
   int seatCount;
   int playerCount;
   int round;
   int rules;
   int options;
   int leaderIndex;
   boolean raiseAllowed;
   int pot;
   int smallBlind = 10;
   int bigBlind = 20;
   int currentBet;
   int deckRemaining;
   int hiddenCards;
   int[] unseenCards = new int[52];
   int[] unseenRanks = new int[14];
   int[] unseenSuits = new int[4];
   private boolean[] marked = new boolean[52];
   private int[] deck = new int[52];
   // What each seat has put in this street, and who still has to act.
   private int[] paid;
   private boolean[] toAct;
   private int bets;
   private int first;
   private BufferedReader in;
   private PrintStream out;

   Table(int seats, int level, Random random, BufferedReader in, PrintStream out) {
      this.random = random;
      this.in = in;
      this.out = out;
      this.seatCount = seats;
      this.players = new CardPlayer[seats];
      this.paid = new int[seats];
      this.toAct = new boolean[seats];
      CardPlayer.resetStats();
      this.players[0] = new CardPlayer(-1, 0, this, level);
      int usedFlags = 0;
      for(int seat = 1; seat < seats; ++seat) {
         int strategy = CardPlayer.pickCard(level, usedFlags, false, false, 0, this);
         usedFlags = CardPlayer.applyFlag(strategy, usedFlags);
         this.players[seat] = new CardPlayer(strategy, seat, this, level);
         this.players[seat].tag = this.players[seat].randomCode(seat);
      }

      for(int seat = 0; seat < seats; ++seat) {
         this.players[seat].chips = 1000;
      }
   }

   int randomInt(int bound) {
      return this.random.nextInt(bound);
   }

   static boolean faceUp(int slot) {
      return slot >= 2 && slot <= 5;
   }

   static String cardText(int card) {
      return "" + CardPlayer.rankChars[CardPlayer.rankOf(card)] + CardPlayer.suitChars[CardPlayer.suitOf(card)];
   }

   // Takes the given cards still counted as unseen out of the counts.
   void markCards(int[] cards) {
      for(int i = 0; i < cards.length; ++i) {
         if(cards[i] > -1 && this.unseenCards[cards[i]] > -1) {
            this.unseenCards[cards[i]] = -1;
            this.marked[cards[i]] = true;
         }
      }

      CardPlayer.countCards(this.unseenCards, this.unseenRanks, this.unseenSuits);
   }

   // Puts back the given cards that markCards took out.
   void unmarkCards(int[] cards) {
      for(int i = 0; i < cards.length; ++i) {
         if(cards[i] > -1 && this.marked[cards[i]]) {
            this.unseenCards[cards[i]] = cards[i];
            this.marked[cards[i]] = false;
         }
      }

      CardPlayer.countCards(this.unseenCards, this.unseenRanks, this.unseenSuits);
   }

   void copyHandOf(int[] target, int seat) {
      for(int i = 0; i < 7; ++i) {
         target[i] = faceUp(i)?this.players[seat].hand[i]:-1;
      }
   }

   private int inCount() {
      int count = 0;
      for(int seat = 0; seat < this.seatCount; ++seat) {
         if(this.players[seat].lastAction != 2) {
            ++count;
         }
      }

      return count;
   }

   private String nameOf(int seat) {
      return seat == 0?"You":this.players[seat].tag;
   }

   // The seat's cards as text; face-down cards show as ?? unless all is set.
   private String show(int seat, boolean all) {
      String text = "";
      for(int i = 0; i < 7; ++i) {
         int card = this.players[seat].hand[i];
         if(card > -1) {
            text += " " + (all || faceUp(i)?cardText(card):"??");
         }
      }

      return text.trim();
   }

   private void printChips() {
      String text = "Chips:";
      for(int seat = 0; seat < this.seatCount; ++seat) {
         text += " " + this.nameOf(seat) + " " + this.players[seat].chips;
      }

      this.out.println(text);
   }

   // Plays hands until the user, or every opponent, has no chips left.
   void play() throws IOException {
      int others;
      do {
         this.playHand();
         others = 0;
         for(int seat = 1; seat < this.seatCount; ++seat) {
            others += this.players[seat].chips;
         }
      } while(this.players[0].chips > 0 && others > 0);

      this.out.println(others == 0?"You have won every chip.":"You have no chips left.");
   }

   // Clears the hands, lets the seats without chips sit out and shuffles the deck.
   void newHand() {
      this.out.println();
      this.out.println("New hand");
      for(int seat = 0; seat < this.seatCount; ++seat) {
         CardPlayer player = this.players[seat];
         player.spent = 0;
         player.lastAction = 2;
         for(int i = 0; i < 7; ++i) {
            player.hand[i] = -1;
         }

         if(player.chips > 0) {
            player.lastAction = 0;
            player.startRound();
            player.saveState();
         }
      }

      for(int i = 0; i < 52; ++i) {
         this.deck[i] = i;
         this.unseenCards[i] = i;
      }

      for(int i = 51; i > 0; --i) {
         int j = this.randomInt(i + 1);
         int card = this.deck[i];
         this.deck[i] = this.deck[j];
         this.deck[j] = card;
      }

      this.deckRemaining = 52;
      this.hiddenCards = 0;
      this.pot = 0;
   }

   void playHand() throws IOException {
      this.newHand();
      for(this.round = 2; this.round <= 6 && this.inCount() > 1; ++this.round) {
         this.deal();
         this.bet();
      }

      if(this.inCount() > 1) {
         this.showdown();
      } else {
         // All but one folded: that one takes the pot.
         for(int seat = 0; seat < this.seatCount; ++seat) {
            if(this.players[seat].lastAction != 2) {
               this.out.println(this.nameOf(seat) + ": wins " + this.pot);
               this.players[seat].chips += this.pot;
            }
         }

         this.pot = 0;
      }

      this.printChips();
   }

   // Deals this street's cards to every player still in and sets what CardPlayer reads.
   void deal() {
      this.out.println(STREETS[this.round - 2] + " street");
      this.playerCount = this.inCount();
      int[] cards = new int[7];
      for(int seat = 0; seat < this.seatCount; ++seat) {
         CardPlayer player = this.players[seat];
         player.position = 0;
         if(player.lastAction != 2) {
            // Third street deals slots 0..2, each later street the slot of its round.
            for(int slot = this.round == 2?0:this.round; slot <= this.round; ++slot) {
               int card = this.deck[52 - this.deckRemaining--];
               player.hand[slot] = card;
               if(faceUp(slot)) {
                  this.unseenCards[card] = -1;
               } else {
                  ++this.hiddenCards;
               }
            }

            this.copyHandOf(cards, seat);
            this.evaluator.evaluateSet(cards, player.stats);
         }
      }

      CardPlayer.countCards(this.unseenCards, this.unseenRanks, this.unseenSuits);
      this.leaderIndex = this.bestShown(1);
      // On third street the lowest face-up card acts first (the bring-in), later the leader.
      this.first = this.round == 2?this.bestShown(-1):this.leaderIndex;
      int position = 0;
      for(int i = 0; i < this.seatCount; ++i) {
         int seat = (this.first + i) % this.seatCount;
         if(this.players[seat].lastAction != 2) {
            this.players[seat].position = ++position;
         }
      }

      this.currentBet = 0;
      this.bets = 0;
      this.raiseAllowed = true;
      for(int seat = 0; seat < this.seatCount; ++seat) {
         this.paid[seat] = 0;
         if(this.players[seat].lastAction != 2) {
            this.players[seat].beginGame();
            this.out.println("  " + this.nameOf(seat) + ": " + this.show(seat, seat == 0));
         }
      }
   }

   // The seat still in whose face-up cards rank highest (sign 1) or lowest (sign -1).
   private int bestShown(int sign) {
      int best = -1;
      for(int seat = 0; seat < this.seatCount; ++seat) {
         if(this.players[seat].lastAction != 2 && (best < 0 || CardPlayer.compareHands(this.players[seat].stats, this.players[best].stats) * sign > 0)) {
            best = seat;
         }
      }

      return best;
   }

   // Asks from position 1 round the table until nobody is left to act or one player is left.
   void bet() throws IOException {
      int withChips = 0;
      for(int seat = 0; seat < this.seatCount; ++seat) {
         this.toAct[seat] = this.players[seat].lastAction != 2 && this.players[seat].chips > 0;
         if(this.toAct[seat]) {
            ++withChips;
         }
      }

      // With fewer than two players who have chips, the cards are dealt without betting.
      if(withChips < 2) {
         return;
      }

      for(int seat = this.first, idle = 0; idle < this.seatCount && this.inCount() > 1; seat = (seat + 1) % this.seatCount) {
         if(this.toAct[seat]) {
            this.toAct[seat] = false;
            this.turn(seat);
            idle = 0;
         } else {
            ++idle;
         }
      }
   }

   // A bet or a raise lifts currentBet by one bet, or to one bet where only the bring-in is in.
   private int raiseTo() {
      int bet = this.round < 4?this.smallBlind:this.bigBlind;
      return this.currentBet < bet?bet:this.currentBet + bet;
   }

   int allowedFor(int seat) {
      int chips = this.players[seat].chips;
      int owe = this.currentBet - this.paid[seat];
      int cost = this.raiseTo() - this.paid[seat];
      if(this.round == 2 && this.currentBet == 0 && seat == this.first) {
         return chips < cost?4:4 | 16;
      }

      if(owe == 0) {
         return chips < cost?1 | 64:1 | 16 | 64;
      }

      if(chips <= owe) {
         return 2 | 8;
      }

      return this.raiseAllowed && chips >= cost?2 | 8 | 32 | 64:2 | 8 | 64;
   }

   // One turn: decide() runs until it settles on a move, which is then carried out.
   void turn(int seat) throws IOException {
      CardPlayer player = this.players[seat];
      int allowed = this.allowedFor(seat);
      int result;
      while((result = player.decide(allowed)) != 1) {
         if(result == 0) {
            player.setPendingAction(this.readMove(seat, allowed));
         }
      }

      // The table treats an opening all-in (2048) as 64.
      int move = player.lastAction == 2048?64:player.lastAction;
      player.lastAction = move;
      int put = 0;
      switch(move) {
      case 4:
         put = this.smallBlind / 2;
         break;
      case 8:
         put = this.currentBet - this.paid[seat];
         break;
      case 16:
      case 32:
         put = this.raiseTo() - this.paid[seat];
         break;
      case 64:
         put = player.chips;
         break;
      default:
         break;
      }

      put = Math.min(put, player.chips);
      player.chips -= put;
      player.spent += put;
      this.pot += put;
      this.paid[seat] += put;
      this.out.println(this.nameOf(seat) + ": " + WORDS[Integer.numberOfTrailingZeros(move)] + (put > 0?" " + put:""));
      // A bet, raise or all-in that lifts currentBet counts toward the four and reopens the betting.
      if(this.paid[seat] > this.currentBet) {
         this.currentBet = this.paid[seat];
         if(move != 4) {
            this.raiseAllowed = ++this.bets < 4;
            for(int i = 0; i < this.seatCount; ++i) {
               this.toAct[i] = i != seat && this.players[i].lastAction != 2 && this.players[i].chips > 0;
            }
         }
      }
   }

   // Shows the user the table and reads a move; fold is taken on any turn.
   private int readMove(int seat, int allowed) throws IOException {
      this.out.println("Your cards: " + this.show(seat, true) + "  chips " + this.players[seat].chips);
      for(int i = 0; i < this.seatCount; ++i) {
         if(i != seat) {
            this.out.println("  " + this.nameOf(i) + ": " + this.show(i, false) + "  chips " + this.players[i].chips);
         }
      }

      this.out.println("Pot " + this.pot + ", to call " + (this.currentBet - this.paid[seat]));
      allowed |= 2;
      String words = "";
      for(int i = 0; i < WORDS.length; ++i) {
         if((allowed & 1 << i) != 0) {
            words += " " + WORDS[i];
         }
      }

      while(true) {
         this.out.print("Your move (" + words.trim() + "): ");
         this.out.flush();
         String line = this.in.readLine();
         if(line == null) {
            throw new EOFException();
         }

         for(int i = 0; i < WORDS.length; ++i) {
            if((allowed & 1 << i) != 0 && line.trim().equals(WORDS[i])) {
               return 1 << i;
            }
         }
      }
   }

   // Shows the hands still in, then pays the pot in layers: each layer goes to the best hands among
   // those that put in that much, so nobody wins from another more than it put in itself.
   void showdown() {
      int[][] results = new int[this.seatCount][6];
      int[] left = new int[this.seatCount];
      int[] won = new int[this.seatCount];
      for(int seat = 0; seat < this.seatCount; ++seat) {
         left[seat] = this.players[seat].spent;
         if(this.players[seat].lastAction != 2) {
            int[] cards = new int[7];
            CardPlayer.copyCards(this.players[seat].hand, cards);
            this.evaluator.evaluateSet(cards, results[seat]);
            this.out.println("  " + this.nameOf(seat) + ": " + this.show(seat, true) + "  " + HAND_NAMES[results[seat][0]]);
         }
      }

      while(this.pot > 0) {
         int best = -1;
         int level = 0;
         for(int seat = 0; seat < this.seatCount; ++seat) {
            if(this.players[seat].lastAction != 2 && left[seat] > 0) {
               if(best < 0 || CardPlayer.compareHands(results[seat], results[best]) > 0) {
                  best = seat;
               }

               if(level == 0 || left[seat] < level) {
                  level = left[seat];
               }
            }
         }

         if(best < 0) {
            break;
         }

         boolean[] wins = new boolean[this.seatCount];
         int winners = 0;
         int layer = 0;
         for(int seat = 0; seat < this.seatCount; ++seat) {
            wins[seat] = this.players[seat].lastAction != 2 && left[seat] > 0 && CardPlayer.compareHands(results[seat], results[best]) == 0;
            if(wins[seat]) {
               ++winners;
            }

            int take = Math.min(left[seat], level);
            left[seat] -= take;
            layer += take;
         }

         this.pot -= layer;
         // Equal hands split; the odd chips go to the first of them.
         int odd = layer % winners;
         for(int seat = 0; seat < this.seatCount; ++seat) {
            if(wins[seat]) {
               won[seat] += layer / winners + odd;
               odd = 0;
            }
         }
      }

      for(int seat = 0; seat < this.seatCount; ++seat) {
         if(won[seat] > 0) {
            this.players[seat].chips += won[seat];
            this.out.println(this.nameOf(seat) + ": wins " + won[seat] + " with " + HAND_NAMES[results[seat][0]]);
         }
      }
   }

   public static void main(String[] args) throws IOException {
      int seats = 4;
      int level = 0;
      try {
         if(args.length > 0) {
            seats = Integer.parseInt(args[0]);
         }

         if(args.length > 1) {
            level = Integer.parseInt(args[1]);
         }
      } catch(NumberFormatException e) {
         seats = 0;
      }

      if(args.length > 2 || seats < 2 || seats > 6 || level < 0 || level > 5) {
         System.out.println("usage: java -jar target/seven-card-stud-1.0.jar [players 2..6] [level 0..5]");
         return;
      }

      Table table = new Table(seats, level, new Random(), new BufferedReader(new InputStreamReader(System.in)), System.out);
      try {
         table.play();
      } catch(EOFException e) {
         // End of input ends the program.
      }
   }
}
