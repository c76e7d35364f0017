/*
 * Drives a computer player for a seven-card betting game. Each call to decide runs one byte of the
 * strategy's script from plans, and each script step pulls a working score toward some target
 * through adjustScore. When the script ends, decide clamps the score to 0..1000 and maps it to an
 * action bit, using the bounds set by startRound and copied by saveState. Steps read the shared
 * Table and the other CardPlayer objects at it, and estimate hands with evaluateSet or with the
 * pick routines. Those routines must run between setContext and clearContext, and between
 * table.markCards and unmarkCards. The weight tables are static and rebuilt by each constructor,
 * so all players share them.
 */
import java.util.Random;

/**
 * The scripted path runs when strategy is neither -1 nor -2; those two values make decide take
 * actions queued through setPendingAction instead.
 */
public final class CardPlayer implements PlayerInterface {
   /**
    * Taken from table.random by the four-argument constructor; randomBelow draws every random
    * number from it.
    */
   private Random rng = null;
   /**
    * The Table this player reads pot, round, blinds, rules and the other players from.
    */
   Table table = null;
   /**
    * Index of this player in table.players; opponent loops skip this seat.
    */
   int seatIndex = -1;
   /**
    * Row of plans to run; -1 and -2 switch decide over to consumeAction.
    */
   int strategy = 0;
   public int ownSeat = -1;
   /**
    * Seven card slots, -1 for an empty slot, otherwise suit * 13 + rank with rank 0 as the ace
    * (see rankChars).
    */
   int[] hand = new int[7];
   /**
    * Scratch copy for evaluateSet, which sorts and rotates the array it is given, so hand keeps
    * its order.
    */
   int[] handCopy = new int[7];
   /**
    * Read from other players and compared with handSummary through compareHands, so it is read in
    * the same six-slot layout as evaluateSet's result.
    */
   int[] stats = new int[6];
   /**
    * Filled by beginGame through evaluateSet: slot 0 is the category 1..9, slots 1..5 the deciding
    * card values, -1 where unused.
    */
   private int[] handSummary = new int[6];
   /**
    * Written by whichever player runs evaluateAll, in the seven-slot set layout described at
    * bestSet; playWeighted reads it back per seat.
    */
   public int[] bestHand = new int[7];
   /**
    * Action bit from the last decision; 2 is treated by every scan as folded, and 128 makes decide
    * return at once.
    */
   int lastAction;
   /**
    * Compared with other players' position in many steps; position 1 gets several extra pulls
    * toward 1000.
    */
   int position;
   int trend;
   int lead;
   int skipped;
   int chips;
   int extraA;
   int extraB;
   int bluff;
   int spent;
   int handScore;
   int gain;
   int pressureC = 0;
   int pressureB;
   /**
    * Action tallies bumped by actionFor and consumeAction and cleared by resetCounters;
    * updateAttitudes reads other players' tallies to rate how often they raise or go all in.
    */
   int callCount;
   int foldCount;
   int raiseCount;
   int allInCount;
   int decisions;
   int marks;
   int bringCount;
   int checkCount;
   int[] foldsByRound = new int[5];
   String tag = null;
   int tickA;
   int tickB;
   int tickC;
   int tickD;
   int[] seenA = new int[9];
   int[] seenB = new int[9];
   // Step scripts per strategy; each byte selects an action in decide()
   static final byte[][] plans = new byte[][]{{0}, {4}, {0}, {1}, {2}, {3}, {29, 13, 5}, {29, 13, 6}, {29, 13, 7}, {29, 13, 8}, {29, 13, 9}, {29, 13, 10}, {29, 13, 11}, {12}, {3, 29, 13, 14}, {29, 13, 15, 12}, {29, 13, 15, 16, 3}, {29, 13, 15, 19, 3}, {29, 13, 15, 18, 3}, {3, 29, 13, 15, 17}, {20, 21}, {2, 20, 21, 24, 31}, {3, 35, 25, 31}, {3, 26, 30}, {3, 25, 30}, {3, 25, 32}, {3, 26, 32}, {3, 23, 32, 25, 33}, {4, 23, 32, 26, 33}, {4, 22, 30, 22, 33}, {4, 24, 13, 14, 23, 30}, {3, 23, 31, 38, 44}, {2, 25, 30}, {2, 26, 30}, {2, 27, 30}, {2, 26, 31}, {2, 25, 31}, {2, 25, 32}, {2, 25, 32, 25, 33}, {2, 26, 33}, {3, 2}, {2, 36, 24, 13, 7, 39, 22, 31}, {2, 35, 24, 13, 11, 39, 24, 32}, {2, 27, 31, 44}, {3, 2, 41, 44, 40}, {1, 25, 30}, {1, 26, 30}, {1, 26, 31}, {1, 25, 31}, {1, 25, 32}, {1, 26, 32}, {1, 27, 32, 25, 31}, {1, 35, 35, 29, 13, 15, 16, 39, 25, 31}, {1, 23, 31, 23, 33, 36, 1}, {1, 25, 30, 22, 33}, {1, 26, 31, 44, 40, 40}, {12, 22, 30}, {12, 23, 31}, {1, 12, 27, 32, 31}, {12, 44}, {1, 12, 27, 33}, {4, 25, 31, 12}, {29, 13, 5, 26, 31}, {29, 13, 6, 28, 32}, {36, 29, 13, 5, 39, 28, 32, 29, 31}, {29, 13, 5, 35, 22, 30, 30}, {29, 13, 5, 40, 23, 30, 40}, {29, 13, 9, 40, 27, 31, 40}, {29, 13, 7, 40, 26, 32, 40}, {28, 13, 11, 40, 25, 32, 25, 33}, {29, 13, 5, 44, 28, 31}, {24, 13, 10, 44, 41, 41}, {29, 13, 8, 40, 22, 30, 42, 41}, {3, 3, 48, 40}, {12, 51}, {3, 24, 32, 50}, {2, 48}, {1, 3, 42}, {2, 29, 13, 14, 42}, {1, 2, 47}, {1, 49}, {20, 21, 44}, {1, 24, 13, 15, 16, 51}, {2, 29, 13, 15, 18, 50}, {12, 20, 21}, {20, 21, 22, 32}, {20, 21}, {20, 21, 2}, {20, 21, 35, 34, 29, 13, 43, 39, 23, 31}, {20, 21, 35, 34, 28, 13, 8}, {20, 21, 29, 13, 15, 36, 12, 39, 23, 31, 41, 40}, {20, 21, 2, 36, 35, 28, 13, 15, 16, 39, 23, 30, 38, 42}, {20, 21, 35, 29, 13, 9, 39, 23, 31, 41, 36, 40, 39, 23, 33}, {2, 36, 20, 21, 39, 2, 44, 36, 40}, {20, 21, 35, 35, 1, 39, 29, 31, 44, 40, 40}, {20, 21, 28, 13, 36, 10, 39, 39, 45}, {20, 21, 36, 29, 13, 6, 39, 24, 31, 48}, {2, 40, 23, 32, 31, 35, 44, 38, 49}, {1, 23, 30, 31, 50}, {3, 20, 21, 29, 13, 14, 29, 31, 36, 36, 21, 36, 46}, {2, 29, 13, 10, 44, 51}, {1, 36, 28, 13, 53, 39, 35, 23, 30}, {20, 21, 47, 35, 50, 29, 13, 52, 35, 24, 31}, {99}};
   /**
    * One-element rows of weights indexed by the ids pickCard draws; null until a constructor runs,
    * and every constructor replaces it for all players.
    */
   static short[][] cardWeights = null;
   /**
    * Action queued by setPendingAction for strategies -1 and -2; 0 means nothing is queued.
    */
   private int pendingAction;
   /**
    * Next byte of plans[strategy] for decide; playTwoStep and playCounter step it back so they run
    * again on the next call.
    */
   private int stepIndex;
   /**
    * Sub-step counter shared by playTwoStep and playCounter; each resets it to 0 when done, and
    * beginGame clears it too.
    */
   private int phase;
   /**
    * The estimate every step moves; decide clamps it to 0..1000 only after the script ends, so
    * steps may push it outside that range meanwhile.
    */
   private int score;
   /**
    * Damping: while positive, adjustScore scales its rate by 10 / (10 + extra), so each point
    * slows every later pull.
    */
   private int extra;
   /**
    * Set by startRound to 333, 666 and 950 (or 875); saveState copies them into the limits decide
    * compares with.
    */
   private int lowBound;
   private int midBound;
   private int highBound;
   private int lowLimit;
   private int midLimit;
   private int highLimit;
   /**
    * Used by decide to choose between levels 2 and 3 when bit 16 is allowed and bit 1 is not;
    * smoothThreshold moves it toward midLimit or lowLimit.
    */
   private int threshold;
   /**
    * Rate of decide's rules-bit-4 pull toward 408; playWeighted, playAllIn and playAggressive
    * change it.
    */
   private int spread;
   /**
    * Per-level target weight that pickCard steers toward.
    */
   static final int[] OFFSETS;
   /**
    * Running integer average of accepted pickCard weights and how many were accepted; static,
    * shared by every caller and cleared by resetStats.
    */
   static int sumTotal;
   static int countTotal;
   /**
    * Level set by plan codes 22 to 29 and handed to updateAttitudes and the adjust steps, which
    * clamp it to their own ranges.
    */
   int bias;
   /**
    * Built by playScoreBias; playFinal subtracts it from, or adds it to, its rate.
    */
   int tally;
   /**
    * Both tables are indexed [playerCount - 2][table.round - 2] by playFinal: the place this
    * player is expected to hold, and a base rate.
    */
   private static final int[][] placeTable;
   private static final int[][] rateTable;
   /**
    * Added to extra before each playTwoStep phase, indexed by phase.
    */
   static int[] phaseCost;
   /**
    * Per-seat strength estimates built by playWeighted, this seat included.
    */
   private int[] oppScore;
   /**
    * Per-seat measure of how hard each opponent has bet, kept by updateAttitudes: 64 at the first
    * round, decayed and raised on each update, capped at 2500.
    */
   private int[] oppPressure;
   /**
    * Weight vectors for playWeighted; each slot's meaning is fixed by how playWeighted indexes it
    * (21 and 22, for instance, are its first target and rate).
    */
   private static short[] weights1;
   private static short[] weights2;
   private static short[] weights3;
   private static short[] weights4;
   private static short[] weights5;
   private static short[] weights6;
   private static short[] weights7;
   private static short[] weights8;
   private static short[] weights9;
   /**
    * Static, so it is shared by all players; playWeighted sets it and reads it within the same
    * call.
    */
   static short[] activeWeights;
   /**
    * Set by beginGame from the second round on; makes the next updateAttitudes decay pressures
    * harder, after which it is cleared.
    */
   boolean roundStarted;
   /**
    * Let playCautious count how many times it has run within the current table.round.
    */
   int lastRound;
   int roundRepeats;
   static int lastWeightedScore;
   /**
    * Set by some draw and pressure steps; while true isBeatenOnLastRound returns false. beginGame
    * clears it.
    */
   boolean aggressive;
   /**
    * Context for the pick routines, valid only between setContext and clearContext; handCount
    * counts non-empty slots, so 7 - handCount is how many cards may still come.
    */
   Table tableState;
   int[] handCards;
   int handCount;
   /**
    * Inner result buffer for pickPair and pickSuit, so their nested searches do not overwrite the
    * caller's set.
    */
   int[] candidate;
   /**
    * Merged result of considerSet. Set layout used by all pick routines: 0 main hand code from
    * encodeHand, 1 outs, 2 cards already held toward it, 3 candidates found, 4 and 5 runner-up
    * codes, 6 count of unseen cards that help.
    */
   int[] bestSet;
   /**
    * Cards a category needs, indexed by encodeHand type: 1 high card, 2 pair, 4 two pair (3), 3
    * three of a kind (4), 5 for runs, flushes and full (5, 6, 7), 4 for four of a kind (8), 5 for
    * a suited run (9).
    */
   static final int[] CARDS_PER_TYPE;
   /**
    * Suit of pickFlush's best result, -1 when it found none.
    */
   int bestSuit;
   /**
    * Per-seat codes from evaluateAll, -1 for folded seats; positionOf ranks against these values.
    */
   int[] handValues;
   int[] bestCards;
   int[] tempHand;
   /**
    * Selects the builder evaluateHand uses; the start value -1, or anything above 5, makes it
    * return 0.
    */
   int handMode;
   /**
    * Used both by pickRun (a sorted copy of the hand) and by moveRun (a temporary block), so
    * neither may run inside the other.
    */
   private int[] scratch;
   /**
    * Filled by countCards: index 0 is the ace, 1..12 the other ranks, and 13 a second count of
    * aces so runs can end ace high.
    */
   public final int[] rankCounts;
   public final int[] suitCounts;
   /**
    * Set by analyze: highCount copies of topRank, topSuitCount cards of topSuit, and pairCount
    * ranks held more than once.
    */
   public int highCount;
   public int topSuitCount;
   public int topRank;
   public int topSuit;
   public int pairCount;
   /**
    * Letters for suits and ranks in card order; rank 0 is listed as the ace.
    */
   static final char[] suitChars;
   static final char[] rankChars;

   static {
      OFFSETS = new int[]{15, 0, 5, 10, 18, 24};
      sumTotal = 0;
      countTotal = 0;
      // Rows are playerCount 2..6 and columns table.round 2..6, as playFinal indexes them.
      placeTable = new int[][]{{1, 1, 1, 1, 1}, {1, 1, 1, 1, 2}, {1, 1, 1, 2, 3}, {1, 1, 1, 2, 4}, {1, 1, 1, 2, 5}};
      rateTable = new int[][]{{100, 70, 250, 400, 150}, {175, 100, 375, 250, 250}, {250, 120, 500, 350, 300}, {275, 160, 450, 270, 350}, {300, 200, 375, 225, 400}};
      phaseCost = new int[]{0, 0, 0, 3, 2, 0};
      weights1 = null;
      weights2 = null;
      weights3 = null;
      weights4 = null;
      weights5 = null;
      weights6 = null;
      weights7 = null;
      weights8 = null;
      weights9 = null;
      activeWeights = null;
      lastWeightedScore = 0;
      CARDS_PER_TYPE = new int[]{0, 1, 2, 4, 3, 5, 5, 5, 4, 5};
      suitChars = new char[]{'C', 'D', 'H', 'S'};
      rankChars = new char[]{'A', '2', '3', '4', '5', '6', '7', '8', '9', 'T', 'J', 'Q', 'K'};
   }

   /**
    * Folds negative draws to positive before the modulo; bound must be positive.
    */
   private int randomBelow(int bound) {
      int value;
      if((value = this.rng.nextInt()) < 0) {
         value = -value;
      }

      return value % bound;
   }

   /**
    * Builds the static weight tables and the per-player buffers, but leaves strategy, seat, table
    * and rng at their field defaults.
    */
   CardPlayer() {
      // Reassigned by each constructor and shared by every instance; pickCard reads it through
      // weightOf.
      cardWeights = new short[][]{{0}, {-13}, {-20}, {16}, {10}, {0}, {21}, {22}, {25}, {26}, {22}, {16}, {14}, {14}, {3}, {16}, {10}, {14}, {7}, {6}, {15}, {14}, {2}, {-7}, {-4}, {0}, {-2}, {-2}, {-9}, {-14}, {-12}, {4}, {10}, {7}, {8}, {15}, {17}, {12}, {8}, {6}, {12}, {25}, {17}, {18}, {9}, {16}, {13}, {17}, {19}, {18}, {18}, {17}, {15}, {17}, {13}, {15}, {6}, {16}, {15}, {15}, {12}, {14}, {16}, {15}, {10}, {12}, {15}, {20}, {20}, {9}, {23}, {16}, {10}, {6}, {12}, {2}, {12}, {17}, {9}, {11}, {16}, {18}, {8}, {2}, {14}, {13}, {12}, {16}, {28}, {34}, {19}, {23}, {18}, {19}, {15}, {21}, {17}, {23}, {18}, {22}, {16}, {10}, {29}, {0}};
      this.pendingAction = 0;
      this.bias = 0;
      this.tally = 0;
      this.oppScore = new int[6];
      this.oppPressure = new int[6];
      weights1 = new short[]{51, 52, 157, 33, 34, 46, 997, 942, 112, 657, 814, 132, 1182, 367, 897, 90, 75, 129, 212, 170, 307, 217, 129, 1066, 225, 156, 35, 80, 50, 46, 117};
      weights2 = new short[]{60, 180, 144, 44, 40, 45, 1000, 785, 139, 1002, 845, 165, 835, 348, 958, 566, 91, 316, 355, 69, 116, 144, 182, 1508, 101, 216, 40, 111, 97, 62, 255};
      weights3 = new short[]{8, 37, 126, 21, 32, 74, 569, 912, 70, 499, 857, 69, 1081, 374, 632, 148, 137, 191, 366, 152, 210, 806, 95, 1226, 120, 185, 80, 59, 54, 56, 154};
      weights4 = new short[]{48, 311, 213, 44, 51, 44, 84, 931, 133, 604, 947, 151, 709, 171, 751, 40, 697, 260, 85, 84, 137, 894, 713, 1878, 174, 212, 97, 50, 87, 185, 111};
      weights5 = new short[]{36, 50, 177, 1, 7, 156, 239, 974, 284, 118, 939, 21, 354, 356, 5, 70, 162, 87, 122, 70, 189, 483, 364, 881, 219, 215, 125, 108, 69, 93, 123};
      // weights6 and weights8 are the same array as weights5, and weights9 the same as weights3,
      // so those playWeighted kinds differ only in mode, threshold and spread changes.
      weights6 = weights5;
      weights7 = new short[]{250, 133, 467, 2, 14, 123, 338, 980, 152, 398, 309, 30, 764, 58, 134, 140, 379, 397, 176, 132, 159, 232, 102, 917, 187, 313, 101, 88, 71, 60, 65};
      weights8 = weights5;
      weights9 = weights3;
      this.roundStarted = false;
      this.lastRound = -1;
      this.roundRepeats = 0;
      this.aggressive = false;
      this.tableState = null;
      this.handCards = null;
      this.candidate = new int[7];
      this.bestSet = new int[7];
      this.bestSuit = 0;
      this.handValues = new int[6];
      this.bestCards = new int[7];
      this.tempHand = new int[7];
      this.handMode = -1;
      this.scratch = new int[7];
      this.rankCounts = new int[14];
      this.suitCounts = new int[4];
   }

   /**
    * Same set-up as the no-argument constructor, then binds the player to its strategy, seat and
    * table; all players at one table draw from that table's random.
    */
   CardPlayer(int strategy, int seat, Table table, int level) {
      cardWeights = new short[][]{{0}, {-13}, {-20}, {16}, {10}, {0}, {21}, {22}, {25}, {26}, {22}, {16}, {14}, {14}, {3}, {16}, {10}, {14}, {7}, {6}, {15}, {14}, {2}, {-7}, {-4}, {0}, {-2}, {-2}, {-9}, {-14}, {-12}, {4}, {10}, {7}, {8}, {15}, {17}, {12}, {8}, {6}, {12}, {25}, {17}, {18}, {9}, {16}, {13}, {17}, {19}, {18}, {18}, {17}, {15}, {17}, {13}, {15}, {6}, {16}, {15}, {15}, {12}, {14}, {16}, {15}, {10}, {12}, {15}, {20}, {20}, {9}, {23}, {16}, {10}, {6}, {12}, {2}, {12}, {17}, {9}, {11}, {16}, {18}, {8}, {2}, {14}, {13}, {12}, {16}, {28}, {34}, {19}, {23}, {18}, {19}, {15}, {21}, {17}, {23}, {18}, {22}, {16}, {10}, {29}, {0}};
      this.pendingAction = 0;
      this.bias = 0;
      this.tally = 0;
      this.oppScore = new int[6];
      this.oppPressure = new int[6];
      weights1 = new short[]{51, 52, 157, 33, 34, 46, 997, 942, 112, 657, 814, 132, 1182, 367, 897, 90, 75, 129, 212, 170, 307, 217, 129, 1066, 225, 156, 35, 80, 50, 46, 117};
      weights2 = new short[]{60, 180, 144, 44, 40, 45, 1000, 785, 139, 1002, 845, 165, 835, 348, 958, 566, 91, 316, 355, 69, 116, 144, 182, 1508, 101, 216, 40, 111, 97, 62, 255};
      weights3 = new short[]{8, 37, 126, 21, 32, 74, 569, 912, 70, 499, 857, 69, 1081, 374, 632, 148, 137, 191, 366, 152, 210, 806, 95, 1226, 120, 185, 80, 59, 54, 56, 154};
      weights4 = new short[]{48, 311, 213, 44, 51, 44, 84, 931, 133, 604, 947, 151, 709, 171, 751, 40, 697, 260, 85, 84, 137, 894, 713, 1878, 174, 212, 97, 50, 87, 185, 111};
      weights5 = new short[]{36, 50, 177, 1, 7, 156, 239, 974, 284, 118, 939, 21, 354, 356, 5, 70, 162, 87, 122, 70, 189, 483, 364, 881, 219, 215, 125, 108, 69, 93, 123};
      weights6 = weights5;
      weights7 = new short[]{250, 133, 467, 2, 14, 123, 338, 980, 152, 398, 309, 30, 764, 58, 134, 140, 379, 397, 176, 132, 159, 232, 102, 917, 187, 313, 101, 88, 71, 60, 65};
      weights8 = weights5;
      weights9 = weights3;
      this.roundStarted = false;
      this.lastRound = -1;
      this.roundRepeats = 0;
      this.aggressive = false;
      this.tableState = null;
      this.handCards = null;
      this.candidate = new int[7];
      this.bestSet = new int[7];
      this.bestSuit = 0;
      this.handValues = new int[6];
      this.bestCards = new int[7];
      this.tempHand = new int[7];
      this.handMode = -1;
      this.scratch = new int[7];
      this.rankCounts = new int[14];
      this.suitCounts = new int[4];
      this.strategy = strategy;
      this.seatIndex = seat;
      this.table = table;
      this.rng = this.table.random;
      this.tag = "XXX";
   }

   final void setPendingAction(int action) {
      this.pendingAction = action;
   }

   /**
    * Records a queued action as lastAction and bumps the matching tally. Returns 1 when an action
    * was queued, else 0, so decide's caller sees that no decision is ready yet.
    */
   private int consumeAction() {
      if(this.pendingAction != 0) {
         this.lastAction = this.pendingAction;
         ++this.decisions;
         switch(this.pendingAction) {
         case 1:
            ++this.checkCount;
            break;
         case 2:
            ++this.foldCount;
            // foldsByRound has 5 slots, so table.round must be 2..6 here.
            this.foldsByRound[this.table.round - 2]++;
            break;
         case 4:
            ++this.bringCount;
            break;
         case 8:
            ++this.callCount;
            break;
         case 16:
            // Action 16 counts as a raise only when table.rules has bit 16.
            if((16 & this.table.rules) != 0) {
               ++this.raiseCount;
            }
            break;
         case 32:
            ++this.raiseCount;
            break;
         case 64:
         case 2048:
            ++this.allInCount;
            break;
         default:
            break;
         }

         this.pendingAction = 0;
         return 1;
      } else {
         return 0;
      }
   }

   public final int getScore() {
      return this.score;
   }

   /**
    * Clears pickCard's running average; synchronized like pickCard because the totals are static.
    */
   static final synchronized void resetStats() {
      sumTotal = 0;
      countTotal = 0;
   }

   /**
    * Draws ids by rejection so both each id's weight and the running average drift toward
    * OFFSETS[level] + offset. Example: target 15, an average of 10 over 3 picks and a candidate of
    * weight 22 give a would-be average of (30 + 22) / 4 = 13, so averageGap 2, gap 7, and a
    * first-try chance of 85 - 6 - 7 + 1 = 73 percent.
    */
   static final synchronized int pickCard(int level, int usedFlags, boolean preferSpecial, boolean avoidSpecial, int offset, Table table) {
      int card = -1;
      int target = OFFSETS[level] + offset;
      int tries = 0;

      while(card < 0) {
         ++tries;
         int weight = weightOf(card = 1 + table.randomInt(101));
         int averageGap;
         // averageGap measures what the average would become if this candidate were accepted.
         if((averageGap = target - (sumTotal * countTotal + weight) / (countTotal + 1)) < 0) {
            averageGap = -averageGap;
         }

         int gap;
         if((gap = target - weight) < 0) {
            gap = -gap;
         }

         int chance = 85 - averageGap * 3 - gap + tries;
         // Ids 88..102 form a flagged range: one whose bit is already in usedFlags is dropped
         // outright; otherwise avoidSpecial, preferSpecial or neither set its chance to -100, 98
         // or +20.
         if(isFaceCard(card)) {
            if((bitFor(card - 88) & usedFlags) > 0) {
               card = -1;
            } else if(avoidSpecial) {
               chance = -100;
            } else if(preferSpecial) {
               chance = 98;
            } else {
               chance += 20;
            }
         }

         // The floor of 5 keeps every undropped candidate possible, avoided ones included, and
         // after 50 tries each chance gains 50 so the loop ends soon.
         if(chance < 5) {
            chance = 5;
         }

         if(tries > 50) {
            chance += 50;
         }

         if(table.randomInt(100) > chance) {
            card = -1;
         }
      }

      int weight = weightOf(card);
      // The stored average is an integer, so each update truncates: (10 * 3 + 22) / 4 stores 13.
      sumTotal = (sumTotal * countTotal + weight) / (countTotal + 1);
      ++countTotal;
      return card;
   }

   private static synchronized int weightOf(int card) {
      return cardWeights[card][0];
   }

   final String randomCode(int number) {
      String code;
      boolean rejected;
      do {
         int group = number / 20;
         int rest = number - group * 20;
         char first = (char)(group * 5 + this.randomBelow(4) + 'A');
         char second = (char)(rest + 'A');
         char third = ' ';
         if(this.randomBelow(100) > 20) {
            int letter;
            if((letter = this.randomBelow(26)) > 12) {
               third = first;
               first = second;
            } else {
               third = second;
            }

            second = (char)(letter + 'A');
         }

         code = "" + first + second + third;
         rejected = false;
         // One specific three-letter result is rejected and the whole draw repeated.
         if(code.compareTo("FAG") == 0) {
            rejected = true;
         }
      } while(rejected);

      return code;
   }

   /**
    * Adds the usedFlags bit that pickCard checks, for ids in the flagged range; other ids leave
    * flags unchanged.
    */
   static final int applyFlag(int card, int flags) {
      return !isFaceCard(card)?flags:flags | bitFor(card - 88);
   }

   static final boolean isFaceCard(int card) {
      return card >= 88 && card <= 102;
   }

   /**
    * Id 88 maps to no bit, 89 to 1, 90 to 2, and so on up to 102 at 1 << 12; id 88 can therefore
    * never be excluded by usedFlags.
    */
   private static int bitFor(int index) {
      return index == 0?0:1 << index - 1;
   }

   /**
    * Must run before saveState, which copies these bounds; negative strategies keep their old
    * bounds. Also clears the per-round tallies.
    */
   final void startRound() {
      if(this.strategy >= 0) {
         this.lowBound = 333;
         this.midBound = 666;
         this.highBound = 950;
         // Without options bit 8 the top band starts at 875, so level 4 is reached from lower
         // scores.
         if((this.table.options & 8) == 0) {
            this.highBound = 875;
         }
      }

      this.resetCounters();
   }

   /**
    * threshold starts halfway between the low and middle limits: (666 + 333) >> 1 = 499 with
    * startRound's values.
    */
   final void saveState() {
      this.lowLimit = this.lowBound;
      this.midLimit = this.midBound;
      this.highLimit = this.highBound;
      this.threshold = this.midLimit + this.lowLimit >> 1;
      this.spread = 650;
   }

   /**
    * Each step moves threshold a quarter of the way to the target. Example: 499 toward a lowLimit
    * of 333 becomes 457, then 426.
    */
   private void smoothThreshold(int steps, boolean towardLow) {
      int target = this.midLimit;
      if(towardLow) {
         target = this.lowLimit;
      }

      for(int i = 0; i < steps; ++i) {
         this.threshold = this.threshold * 3 + target >> 2;
      }
   }

   /**
    * Starts a decision: it rewinds the script, draws a starting score and summarizes the hand.
    */
   final void beginGame() {
      this.stepIndex = 0;
      this.phase = 0;
      int round = this.table.round - 2;
      // round is 0 at table.round 2. The skew argument grows with round squared and drops 40 per
      // extra player: 400 at round 0 with two players, 580 at round 2, 1120 at round 4.
      this.score = this.mixRandom(100, 400 + round * round * 45 - (this.table.playerCount - 2) * 40, 500);
      this.extra = 0;
      this.roundRepeats = 0;
      this.aggressive = false;
      // evaluateSet reorders its array, so it works on handCopy.
      copyCards(this.hand, this.handCopy);
      this.evaluateSet(this.handCopy, this.handSummary);
      // At the first round every opponent's pressure starts at 64 and tally is cleared;
      // roundStarted is set only on later rounds.
      if(round == 0) {
         for(int i = 0; i < this.table.playerCount; ++i) {
            this.oppPressure[i] = 64;
         }

         this.tally = 0;
         return;
      }

      this.roundStarted = true;
   }

   /**
    * Blends two parts in thousandths by weight. The first is a sum of two uniform draws (0..998
    * for offset 100). The second mixes a product of two draws over 1000, which leans low, with
    * 1000 minus such a product, which leans high and takes skew thousandths. A skew above 1000
    * gives the low-leaning term a negative weight.
    */
   private int mixRandom(int offset, int skew, int weight) {
      return ((this.randomBelow(500 - offset) + this.randomBelow(500 + offset)) * (1000 - weight) + (this.randomBelow(1000) * this.randomBelow(1000) / 1000 * (1000 - skew) + (1000 - this.randomBelow(1000) * this.randomBelow(1000) / 1000) * skew) / 1000 * weight) / 1000;
   }

   /**
    * One call runs one script step and returns -1 while steps remain; after the last step it maps
    * the score to an action and returns 1. A decision therefore takes as many calls as the script
    * has steps, more when playTwoStep or playCounter repeat. Forced turns return 1 without
    * touching the score.
    */
   final int decide(int allowed) {
      int result = -1;
      boolean forced = false;
      // lastAction 128 and allowed == 4 both skip the script; the second also records 4 as the
      // action.
      if(this.lastAction == 128) {
         forced = true;
      }

      if(allowed == 4) {
         this.lastAction = 4;
         forced = true;
      }

      if(forced) {
         this.skipped = 0;
         return 1;
      } else if(this.strategy != -1 && this.strategy != -2) {
         // Codes with no case here, such as 0, 20 and 99, only use up a step; plan {0} leaves the
         // score from beginGame unchanged before the final mapping.
         if(this.stepIndex < plans[this.strategy].length) {
            switch(plans[this.strategy][this.stepIndex]) {
            case 1:
               this.playCautious();
               break;
            case 2:
               this.playAggressive();
               break;
            case 3:
               this.playHandValue(1);
               break;
            case 4:
               this.playHandValue(0);
               break;
            case 5:
               this.playWeighted(0);
               break;
            case 6:
               this.playWeighted(1);
               break;
            case 7:
               this.playWeighted(2);
               break;
            case 8:
               this.playWeighted(3);
               // Case 8 pulls harder in later rounds: at table.round 4 the blend runs from 70 to
               // 1100. A score that is then above highBound - 100 is blended again into 666..1200.
               this.blendScore(150 - this.table.round * 20, 1100, 100);
               if(this.score > this.highBound - 100) {
                  this.blendScore(666, 1200, 800);
               }
               break;
            case 9:
               this.playWeighted(4);
               break;
            case 10:
               // Case 10 uses weights1 at position 1 or 2 and weights5 otherwise.
               if(this.position <= 2) {
                  this.playWeighted(0);
               } else {
                  this.playWeighted(5);
               }
               break;
            case 11:
               this.playWeighted(6);
               break;
            case 12:
               this.playTwoStep();
               break;
            case 13:
               this.updateAttitudes(this.bias);
               break;
            case 14:
               this.playOpponentPressure();
               break;
            case 15:
               this.playScoreBias();
               break;
            case 16:
               this.playFinal();
               break;
            case 17:
               this.playFinal();
               break;
            case 18:
               this.playFinal();
               this.blendScore(0, 800, 800);
               break;
            case 19:
               this.playFinal();
               this.blendScore(200, 1000, 800);
               break;
            case 21:
               this.playCounter();
               break;
            case 22:
               this.bias = -3;
               break;
            case 23:
               this.bias = 3;
               break;
            case 24:
               this.bias = 0;
               break;
            case 25:
               this.bias = this.randomBelow(3) + 1;
               break;
            case 26:
               this.bias = -(this.randomBelow(3) + 1);
               break;
            case 27:
               this.bias = this.randomBelow(5) - 2;
               break;
            case 28:
               this.bias = 1;
               break;
            case 29:
               this.bias = 2;
               break;
            case 30:
               this.adjustDefense(this.bias);
               break;
            case 31:
               this.adjustAttack(this.bias);
               break;
            case 32:
               this.adjustRisk(this.bias);
               break;
            case 33:
               this.adjustPressure(this.bias);
               break;
            case 34:
               ++this.extra;
               break;
            case 35:
               this.extra += 3;
               break;
            case 36:
               this.extra += 10;
               break;
            case 37:
               --this.extra;
               break;
            case 38:
               this.extra -= 3;
               break;
            case 39:
               this.extra -= 10;
               break;
            case 40:
               this.clampScore(900, 808, 32);
               break;
            case 41:
               this.clampScore(616, 499, 24);
               break;
            case 42:
               this.playSafe();
               break;
            case 43:
               this.playWeighted(7);
               break;
            case 44:
               this.playPotOdds();
               break;
            case 45:
               this.playJitter(0);
               break;
            case 46:
               this.playJitter(1);
               break;
            case 47:
               this.playJitter(2);
               break;
            case 48:
               this.playHighCards();
               break;
            case 49:
               this.playAllIn();
               break;
            case 50:
               this.playHighBid();
               break;
            case 51:
               this.playLowBid();
               break;
            case 52:
               this.playWeighted(9);
               break;
            case 53:
               this.playWeighted(8);
               break;
            default:
               break;
            }
         }

         // Codes 37 to 39 lower extra; the floor makes later +3 or +10 steps count up from 0.
         if(this.extra < 0) {
            this.extra = 0;
         }

         ++this.stepIndex;
         if(this.stepIndex >= plans[this.strategy].length) {
            // With rules bit 4, a score from 51 to 407 is pulled toward 408 at spread thousandths
            // (adjustScore clamps that rate to 990), and threshold moves to midBound.
            if((this.table.rules & 4) > 0 && this.score < 408 && this.score > 50) {
               this.adjustScore(408, this.spread);
               this.threshold = this.midBound;
            }

            if(this.score > 1000) {
               this.score = 1000;
            }

            if(this.score < 0) {
               this.score = 0;
            }

            // Example with limits 333 and 950, midBound 666 and threshold 499: 200 gives level 1,
            // 980 level 4 and 700 level 3. A score of 550 gives level 3 only when bit 16 is
            // allowed and bit 1 is not, else level 2. lowLimit, highLimit and threshold come from
            // saveState, so it must have run; the middle test reads midBound directly.
            if(this.score < this.lowLimit) {
               this.lastAction = this.actionFor(1, allowed);
            } else if(this.score > this.highLimit) {
               this.lastAction = this.actionFor(4, allowed);
            } else if(this.score > this.midBound) {
               this.lastAction = this.actionFor(3, allowed);
            } else if((allowed & 16) > 0 && (allowed & 1) == 0) {
               if(this.score > this.threshold) {
                  this.lastAction = this.actionFor(3, allowed);
               } else {
                  this.lastAction = this.actionFor(2, allowed);
               }
            } else {
               this.lastAction = this.actionFor(2, allowed);
            }

            result = 1;
         }

         return result;
      } else {
         return this.consumeAction();
      }
   }

   /**
    * Turns a level into the first allowed action bit from a preference list and tallies it. Level
    * 1 prefers 1, but only when table.raiseAllowed, and otherwise folds with 2. Level 2 prefers 1,
    * then 4, then 8. Level 3 prefers 16, 32, 1, then 8. Level 4 prefers 2048 when 16 and 64 are
    * both allowed, then 16, 64, 32, 1, then 8. The last 8 is returned without checking allowed.
    */
   private int actionFor(int level, int allowed) {
      int action = 0;
      ++this.decisions;
      if(allowed == 4) {
         action = 4;
         ++this.bringCount;
      } else {
         switch(level) {
         case 1:
            if(this.table.raiseAllowed && (1 & allowed) != 0) {
               ++this.checkCount;
               action = 1;
            } else {
               ++this.foldCount;
               this.foldsByRound[this.table.round - 2]++;
               action = 2;
            }
            break;
         case 2:
            if((1 & allowed) != 0) {
               ++this.checkCount;
               action = 1;
            } else if((4 & allowed) != 0) {
               action = 4;
               ++this.bringCount;
            } else {
               ++this.callCount;
               action = 8;
            }
            break;
         case 3:
            if((16 & allowed) != 0) {
               ++this.raiseCount;
               action = 16;
            } else if((32 & allowed) != 0) {
               ++this.raiseCount;
               action = 32;
            } else if((1 & allowed) != 0) {
               action = 1;
            } else {
               ++this.callCount;
               action = 8;
            }
            break;
         case 4:
            if((16 & allowed) != 0) {
               if((64 & allowed) != 0) {
                  ++this.allInCount;
                  action = 2048;
               } else {
                  ++this.raiseCount;
                  action = 16;
               }
            } else if((64 & allowed) != 0) {
               ++this.allInCount;
               action = 64;
            } else if((32 & allowed) != 0) {
               ++this.raiseCount;
               action = 32;
            } else if((1 & allowed) != 0) {
               action = 1;
            } else {
               ++this.callCount;
               action = 8;
            }
            break;
         default:
            break;
         }
      }

      return action;
   }

   /**
    * Clears per-round tallies; startRound calls it.
    */
   private void resetCounters() {
      this.pressureC = 0;
      this.checkCount = 0;
      this.bringCount = 0;
      this.pressureB = 0;
      this.callCount = 0;
      this.foldCount = 0;
      this.raiseCount = 0;
      this.allInCount = 0;
      this.decisions = 0;
      this.marks = 0;
      this.tickA = 0;
      this.tickB = 0;
      this.tickC = 0;
      this.tickD = 0;
      this.bluff = 0;
      this.handScore = 0;

      for(int i = 0; i < 5; ++i) {
         this.foldsByRound[i] = 0;
      }

      for(int i = 0; i < 8; ++i) {
         this.seenA[i] = 0;
         this.seenB[i] = 0;
      }
   }

   // Moves the score toward target; rate is in thousandths
   private void adjustScore(int target, int rate) {
      if(rate < 10) {
         rate = 10;
      }

      if(rate > 990) {
         rate = 990;
      }

      // Example: score 400, target 800, rate 500 gives 600; with extra 10 the rate becomes 250 and
      // the result 500. Rates are clamped to 10..990 before this damping, which can lower them
      // further.
      if(this.extra > 0) {
         rate = 10 * rate / (10 + this.extra);
      }

      this.score = this.score * (1000 - rate) + target * rate;
      this.score /= 1000;
   }

   /**
    * Target maps the current score linearly into low..high. Example: blendScore(0, 808, 900) at
    * score 500 targets 404 and lands on 413.
    */
   private void blendScore(int low, int high, int rate) {
      this.adjustScore(low + this.score * (high - low) / 1000, rate);
   }

   /**
    * A target below the score becomes score + target / 8, so for the positive targets its callers
    * pass the score rises or holds. Example: score 600 with target 333 targets 641.
    */
   private void raiseScore(int target, int rate) {
      if(target < this.score) {
         target = this.score + (target >> 3);
      }

      this.adjustScore(target, rate);
   }

   /**
    * True at table.round 6 when this player is past position 1, not flagged aggressive, and the
    * table leader's stats beat handSummary under compareHands.
    */
   private boolean isBeatenOnLastRound() {
      CardPlayer leader = this.table.players[this.table.leaderIndex];
      return !this.aggressive && this.table.round == 6 && this.position > 1 && compareHands(leader.stats, this.handSummary) == 1;
   }

   /**
    * Pulls toward 499, or toward 260 when beaten on the last round. A score above 950 barely moves
    * (rate 25), and one below 303 moves at 275 instead of 450.
    */
   private void playLowBid() {
      int target = 499;
      int rate = 450;
      if(this.score > 950) {
         rate = 25;
      } else if(this.score < 303) {
         rate = 275;
      }

      if(this.isBeatenOnLastRound()) {
         target = 260;
      }

      this.adjustScore(target, rate);
      this.smoothThreshold(2, false);
   }

   /**
    * Each active opponent moves the target: +score / 32 if this player has more chips, else -(1000
    * - score) / 64. Another +20 comes when that player's tickB exceeds twice its tickA. Example:
    * score 640, richer than one and poorer than another, targets 640 + 20 - 5 = 655 and lands on
    * 653.
    */
   private void playHighBid() {
      int target = this.score;

      for(int i = 0; i < this.table.seatCount; ++i) {
         if(this.table.players[i].lastAction != 2 && i != this.seatIndex) {
            if(this.chips > this.table.players[i].chips) {
               target += this.score >> 5;
            } else {
               target -= 1000 - this.score >> 6;
            }

            if(this.table.players[i].tickB > this.table.players[i].tickA * 2) {
               target += 20;
            }
         }
      }

      if(this.table.playerCount > 4) {
         target -= 20;
      }

      this.adjustScore(target, 900);
      // This bump may carry the score past 1000; decide clamps it at the end.
      if(this.score > 666) {
         this.score += 100;
      }
   }

   /**
    * spread only matters if decide's rules-bit-4 pull fires, where adjustScore clamps 2000 to 990.
    */
   private void playAllIn() {
      this.spread = 2000;
      this.playHighBid();
   }

   /**
    * One pull per slot at rate 800. Each value above 9 (J, Q, K and the ace in rankChars) lifts
    * the score about 28; every other slot, empty ones included, lowers it about 12.
    */
   private void playHighCards() {
      for(int i = 0; i < 7; ++i) {
         int target = this.score;
         if(valueOf(this.hand[i]) > 9) {
            target += 35;
         } else {
            target -= 15;
         }

         this.adjustScore(target, 800);
      }
   }

   /**
    * range shrinks as pressureC and pressureB grow and widens with tickB: 275 when they net to 0,
    * and no move once they reach 50. Mode 0 moves up, mode 1 moves down over a range 5/4 as wide,
    * and mode 2 moves down with probability 49/100.
    */
   private void playJitter(int mode) {
      int range;
      if((range = 275 * (50 - this.pressureC - this.pressureB + this.tickB) / 50) > 0) {
         int sign = 1;
         if(mode == 1) {
            sign = -1;
            range = range * 5 >> 2;
         }

         if(mode == 2 && this.randomBelow(100) > 50) {
            sign = -1;
         }

         this.adjustScore(this.score + sign * this.randomBelow(range), 950);
      }
   }

   /**
    * strength grows 132 per card held and 176 per out from buildSet mode 0, plus the hand code /
    * 2500. In potValue the division covers only the second term: 18 * (pot + playerCount * rounds
    * left * bigBlind / (currentBet + rounds left * bigBlind)), plus a seat-and-round term. A
    * quarter of the sum minus 800 + 200 per round becomes the move.
    */
   private void playPotOdds() {
      // markCards and unmarkCards bracket the evaluation; setContext and clearContext do the same
      // for the pick routines.
      this.table.markCards(this.hand);
      this.setContext(this.hand, this.table);
      this.buildSet(this.bestCards, 0);
      int strength = 22 * (1 + 6 * this.bestCards[2] + 8 * this.bestCards[1]) + this.bestCards[0] / 2500;
      int potValue = 18 * (this.table.pot + this.table.playerCount * (7 - this.table.round) * this.table.bigBlind / (this.table.currentBet + (7 - this.table.round) * this.table.bigBlind)) + ((7 - this.position) * this.table.round - 20) * 20;
      int cost = 800 + this.table.round * 200;
      int change;
      // Gains above 80 are compressed to a sixteenth: 120 becomes 82.
      if((change = potValue + strength - cost >> 2) > 80) {
         change = 80 + (change - 80 >> 4);
      }

      // When the score is already above 808 and the change is positive but the pot term is below
      // cost, 1000 is added, driving the score to the top.
      if(change > 0 && potValue < cost && this.score > 808) {
         change += 1000;
      }

      this.adjustScore(this.score + change, 600);
      this.clearContext();
      this.table.unmarkCards(this.hand);
      if(this.isBeatenOnLastRound()) {
         this.adjustScore(250, 900);
      }
   }

   /**
    * range doubles from 100 with chance 20 in 100 each time until it passes 1000, so it is 100,
    * 200, 400, 800 or 1600. The difference of two draws below range then shifts the score at a
    * random rate of 500..999.
    */
   private void playSafe() {
      int rate = 500 + this.randomBelow(500);
      int before = this.score;
      int range;

      for(range = 100; this.randomBelow(100) < 20 && range < 1000; range *= 2) {
         ;
      }

      this.adjustScore(this.score + (this.randomBelow(range) - this.randomBelow(range)), rate);
      // A random drop through 333 is partly undone by blending into 303..1000 at 950.
      if(before > 333 && this.score < 333) {
         this.blendScore(303, 1000, 950);
      }

      if(this.isBeatenOnLastRound() && this.chips < this.table.bigBlind * 10) {
         this.adjustScore(0, 750);
      }
   }

   /**
    * Scores above 1000 are first halved toward 980 (1100 becomes 1040, then 1010, then 995). A
    * score above limit is then pulled to about limit. Example for (900, 808, 32) at 950: 1000 - 50
    * * 4 = 800 is below 900, so the target becomes 900 + (-100 >> 3) = 887, and the score lands on
    * 887.
    */
   private void clampScore(int limit, int floor, int factor) {
      while(this.score > 1000) {
         this.score = 980 + (this.score - 980 >> 1);
      }

      if(this.score > limit) {
         int target;
         if((target = 1000 - ((1000 - this.score) * factor >> 3)) < limit) {
            target = (target - limit >> 3) + limit;
         }

         if(target < floor) {
            target = floor;
         }

         this.adjustScore(target, 990);
      }
   }

   /**
    * tally keeps a sixteenth of its old value and gains 120 plus 20 per round after the first.
    * Each active opponent with a lower position number then takes a quarter of its pressure when
    * that exceeds 50, or adds 150 when it is negative; other opponents take an eighth.
    */
   private void playScoreBias() {
      this.tally >>= 4;
      this.tally += 120 + (this.table.round - 2) * 20;

      for(int i = 0; i < this.table.seatCount; ++i) {
         if(i != this.seatIndex && this.table.players[i].lastAction != 2) {
            if(this.oppPressure[i] > 50 && this.table.players[i].position < this.position) {
               this.tally -= this.oppPressure[i] >> 2;
            } else if(this.oppPressure[i] < 0 && this.table.players[i].position < this.position) {
               this.tally += 150;
            } else {
               this.tally -= this.oppPressure[i] >> 3;
            }
         }
      }
   }

   /**
    * Ranks every seat with evaluateAll and compares this player's place with placeTable. Example
    * with 4 players at table.round 4 (index 2, 2): the expected place is 1. At position 3 and rank
    * 2, margin is -1, positionBonus is 0, the target 170 and the rate 970 - tally. At position 1
    * and rank 1 the target is 600 + 80 + (category - 2) * 100.
    */
   private void playFinal() {
      this.handMode = 0;
      this.evaluateAll();
      int rank = this.positionOf(this.seatIndex);
      int round = this.table.round - 2;
      int players = this.table.playerCount - 2;
      // placeTable and rateTable are 5 by 5, so playerCount and table.round must both lie in 2..6.
      // margin is negative when positionOf places us below the placeTable entry.
      int margin = placeTable[players][round] - rank;
      int positionBonus = 40 * (round + 1) * (players + 1 - this.position) / (players + 1);
      int target;
      int rate;
      // Behind the expected place the target sinks 80 per place, except that position 1 with fewer
      // players than rounds gets (5 - round) * 80 back.
      if(margin < 0) {
         target = 250 + positionBonus + margin * 80;
         if(this.position == 1 && players < round) {
            target += (5 - round) * 80;
         }

         rate = 470 + rateTable[players][round] - this.tally;
      } else {
         target = 600 + margin * 80 + positionBonus + (this.handSummary[0] - 2) * 100;
         rate = 300 + rateTable[players][round] + (3 * this.tally >> 1) + (this.handSummary[1] - 6) * 50 + this.handSummary[2] * 25;
         if(this.position == 1) {
            // (rate + 1000) / 2 halves the remaining distance to 1000.
            rate = rate + 1000 >> 1;
            this.smoothThreshold(2, true);
         }
      }

      this.adjustScore(target, rate);
   }

   /**
    * Spreads over three decide calls: decrementing stepIndex cancels decide's increment, so the
    * same code runs again with the next phase. The third call resets phase and lets the script
    * move on.
    */
   private void playTwoStep() {
      if(this.phase == 2) {
         this.phase = 0;
         return;
      }

      --this.stepIndex;
      this.extra += phaseCost[this.phase];
      switch(this.phase) {
      case 0:
         this.adjustScore(1000, 100);
         this.playFinal();
         break;
      case 1:
         if(this.table.round < 5) {
            this.playCautious();
         } else {
            this.playHandValue(1);
         }
         break;
      default:
         break;
      }

      ++this.phase;
   }

   /**
    * Estimates every seat's strength into oppScore with the chosen weight vector, then moves the
    * score by this player's place among them. Slots of activeWeights: 0 per position; 1 to 4
    * category and rank terms; 5 pressure on draw chances; 6 shown stats; 7 and 9 own-hand weight
    * for self and for others; 8 discount for runner-up codes; 10 to 20 and 26 to 29 final targets
    * and rates; 21 and 22 a first pull; 23 to 25 the self scale; 30 a pressure bonus.
    */
   private void playWeighted(int kind) {
      this.spread += 100;
      switch(kind) {
      case 0:
         this.handMode = 4;
         activeWeights = weights1;
         break;
      case 1:
         this.handMode = 0;
         activeWeights = weights2;
         break;
      case 2:
         this.handMode = 0;
         activeWeights = weights3;
         this.smoothThreshold(2, true);
         break;
      case 3:
         this.blendScore(400, 1000, 800);
         this.handMode = 0;
         activeWeights = weights3;
         break;
      case 4:
         this.handMode = 5;
         activeWeights = weights4;
         break;
      case 5:
         this.smoothThreshold(2, false);
         this.handMode = 2;
         activeWeights = weights5;
         this.spread = this.spread * 3 >> 2;
         break;
      case 6:
         this.smoothThreshold(2, false);
         this.handMode = 2;
         activeWeights = weights6;
         this.spread >>= 1;
         break;
      case 7:
         this.smoothThreshold(3, true);
         this.handMode = 2;
         activeWeights = weights7;
         break;
      case 8:
         this.smoothThreshold(1, false);
         this.handMode = 5;
         activeWeights = weights8;
         break;
      case 9:
         this.smoothThreshold(1, false);
         this.handMode = 0;
         activeWeights = weights9;
         break;
      default:
         return;
      }

      // The first pull uses slots 21 and 22 as target and rate, before any seat is scored.
      this.adjustScore(activeWeights[21], activeWeights[22]);
      this.evaluateAll();
      int ownRank = this.positionOf(this.seatIndex);

      for(int seat = 0; seat < this.table.seatCount; ++seat) {
         CardPlayer player = this.table.players[seat];
         boolean isSelf = seat == this.seatIndex;
         if(player.lastAction != 2) {
            this.oppScore[seat] = player.position * activeWeights[0];

            for(int part = 0; part < 3; ++part) {
               int code;
               int needed;
               int draws;
               if(part == 0) {
                  // Part 0 is the seat's best code: it needs CARDS_PER_TYPE[type] minus the cards
                  // held as draws, from bestHand[6] useful cards. Parts 1 and 2 are the runner-up
                  // codes, treated as one draw from 2 or 3 cards. Example: a flush code (type 6)
                  // holding 4 cards needs 1 draw.
                  int type = typeOf(code = player.bestHand[0]);
                  needed = player.bestHand[6];
                  draws = CARDS_PER_TYPE[type] - player.bestHand[2];
               } else if(part == 1) {
                  code = player.bestHand[4];
                  needed = 2;
                  draws = 1;
               } else {
                  code = player.bestHand[5];
                  needed = 3;
                  draws = 1;
               }

               if(code > 0) {
                  int type = typeOf(code);
                  int high = highOf(code);
                  int low = lowOf(code);
                  // Later parts are discounted by 1000 / (1000 + w8 * part).
                  int value = (type * activeWeights[1] + type * type * activeWeights[2] + high * activeWeights[3] + low * activeWeights[4]) * 1000 / (1000 + activeWeights[8] * part);
                  int chance = scaleChance(needed, draws, this.table.deckRemaining + this.table.hiddenCards);
                  if(!isSelf) {
                     int factor = 2;
                     if(this.table.round == 6) {
                        factor = 3;
                     }

                     // Opponents' chances grow with their pressure. With w5 = 156, pressure 400
                     // and factor 2, the chance is multiplied by (100 + 312) / 100, about 4, but
                     // capped at 16384, which stands for certain.
                     if((chance = chance * (100 + factor * activeWeights[5] * this.oppPressure[seat] / 400) / 100) > 16384) {
                        chance = 16384;
                     }
                  }

                  // >> 14 turns the fixed-point chance back into a fraction of value.
                  this.oppScore[seat] += value * chance >> 14;
                  this.oppScore[seat] += activeWeights[30] * this.oppPressure[seat] / 1000;
               }
            }

            int top = player.stats[0];
            int second = player.stats[1];
            int third = player.stats[2];
            int shown = (top * activeWeights[1] + top * top * activeWeights[2] + second * activeWeights[3] + third * activeWeights[4]) * activeWeights[6] / 1000;
            if(isSelf) {
               shown = shown * (1100 - activeWeights[7]) / 1000;
            }

            this.oppScore[seat] += shown;
         } else {
            this.oppScore[seat] = 0;
         }

         // This own-hand term is added for every seat, folded ones included; other seats get a
         // fixed guess of 3, 8 and 2 in handSummary's layout, weighted by w9.
         int top;
         int second;
         int third;
         short weight;
         if(isSelf) {
            top = this.handSummary[0];
            second = this.handSummary[1];
            third = this.handSummary[2];
            weight = activeWeights[7];
         } else {
            top = 3;
            second = 8;
            third = 2;
            weight = activeWeights[9];
         }

         int own = top * activeWeights[1] + top * top * activeWeights[2] + second * activeWeights[3] + third * activeWeights[4];
         this.oppScore[seat] += own * weight / 1000;
         if(isSelf) {
            // Self scale in thousandths: w23, plus (w24 - 200) per round after the first, plus
            // (w25 - 200) per extra player.
            int scale = activeWeights[23] + (activeWeights[24] - 200) * (this.table.round - 2) + (activeWeights[25] - 200) * (this.table.playerCount - 2);
            this.oppScore[seat] = this.oppScore[seat] * scale / 1000;
         }
      }

      // place counts other seats whose positive oppScore exceeds this player's; best is the
      // highest such score, so margin is negative when someone leads.
      int place = 1;
      int best = 0;

      for(int i = 0; i < this.table.seatCount; ++i) {
         if(this.oppScore[i] > 0 && i != this.seatIndex) {
            if(this.oppScore[i] > this.oppScore[this.seatIndex]) {
               ++place;
            }

            if(this.oppScore[i] > best) {
               best = this.oppScore[i];
            }
         }
      }

      int margin = this.oppScore[this.seatIndex] - best;
      int rate = activeWeights[10] + activeWeights[11] * (this.table.round - 2);
      int target;
      // There are four cases: first both by evaluateAll's rank and by oppScore, first by oppScore
      // only, last place, or in between. In the last case the target falls with both place and
      // ownRank.
      if(ownRank == 1 && place == 1) {
         target = activeWeights[12] + activeWeights[26] * margin / 500;
         this.smoothThreshold(2, true);
      } else if(place == 1) {
         this.smoothThreshold(2, true);
         target = activeWeights[13] + activeWeights[26] * margin / 750;
      } else if(place == this.table.playerCount) {
         target = activeWeights[17] + activeWeights[28] * margin / 500;
      } else {
         target = activeWeights[14] + activeWeights[15] * (this.table.playerCount - place) / this.table.playerCount + activeWeights[16] * (this.table.playerCount - ownRank) / this.table.playerCount + activeWeights[27] * margin / 500 - activeWeights[29] * (place * 3 + ownRank);
         this.smoothThreshold(1, false);
      }

      this.adjustScore(target, rate);
      // A second pull toward w19 + w20 * own score / 500, at rate w18.
      this.adjustScore(activeWeights[19] + activeWeights[20] * this.oppScore[this.seatIndex] / 500, activeWeights[18]);
   }

   // Fixed-point (1/16384) chance of drawing the needed cards
   private static int scaleChance(int needed, int draws, int total) {
      int chance = 16384;

      // Every remaining draw must hit, each from one fewer card. Example: needed 9, draws 1, total
      // 40 gives 3686, about 22 percent. Needed 4, draws 2, total 40 gives 1638 and then 1638 *
      // 1260 >> 14 = 125.
      for(int i = 0; i < draws && needed > 0; ++i) {
         chance = chance * (16384 * needed / total) >> 14;
         --needed;
         --total;
      }

      return chance;
   }

   /**
    * Updates oppPressure for every other seat from its lastAction. Folded seats lose any positive
    * pressure. Active seats first decay, then gain 4 times a change chosen by lastAction. Raises
    * (32) and all-ins (64) are scaled by level and by that player's raise or all-in rate; 16 and 1
    * add 40, 8 adds 20 and 4 subtracts 50.
    */
   private void updateAttitudes(int level) {
      if(level < 0) {
         level = 0;
      }

      if(level > 3) {
         level = 3;
      }

      for(int seat = 0; seat < this.table.seatCount; ++seat) {
         if(seat != this.seatIndex) {
            CardPlayer player;
            if((player = this.table.players[seat]).lastAction == 2) {
               if(this.oppPressure[seat] > 0) {
                  this.oppPressure[seat] = 0;
               }
            } else {
               // The first update after beginGame halves toward 64 at level 1 or more, or takes (p
               // + 192) / 4 at level 0; later updates use (3p + 64) / 4. Example: p = 400 gives
               // 232, 148 or 316.
               if(this.roundStarted) {
                  if(level >= 1) {
                     this.oppPressure[seat] = this.oppPressure[seat] + 64 >> 1;
                  } else {
                     this.oppPressure[seat] = this.oppPressure[seat] + 192 >> 2;
                  }
               } else {
                  this.oppPressure[seat] = this.oppPressure[seat] * 3 + 64 >> 2;
               }

               int change;
               // Example for 64: allInCount 1 over 3 decisions gives 100 / 4 * 30 - 25 = 725 per
               // level, so level 0 yields 75 and any higher level reaches the 250 cap. For 32,
               // raiseCount 2 against 3 calls, checks and brings gives (15 * 5 - 40) = 35 per
               // level.
               if(player.lastAction == 64) {
                  // The change is capped at 250 before it is multiplied by 4.
                  if((change = 75 + (100 * player.allInCount / (1 + player.decisions) * 30 - 25) * level) > 250) {
                     change = 250;
                  }
               } else if(player.lastAction == 32) {
                  if((change = 60 + (30 * player.raiseCount / (1 + player.callCount + player.checkCount + player.bringCount) * 5 - 40) * level) > 250) {
                     change = 250;
                  }
               } else if(player.lastAction == 4) {
                  change = -50;
               } else if(player.lastAction != 16 && player.lastAction != 1) {
                  if(player.lastAction == 8) {
                     change = 20;
                  } else {
                     // For other actions the change is (5 + p) >> 5, about a thirty-second of the
                     // current pressure.
                     change = 5 + this.oppPressure[seat] >> 5;
                  }
               } else {
                  change = 40;
               }

               this.oppPressure[seat] += change * 4;
               if(this.oppPressure[seat] > 2000) {
                  // soften the excess above 2000, then cap
                  this.oppPressure[seat] = 2000 + (this.oppPressure[seat] - 2000 >> 4);
                  if(this.oppPressure[seat] > 2500) {
                     this.oppPressure[seat] = 2500;
                  }
               }
            }
         }
      }

      // Cleared so the stronger decay applies only once per beginGame.
      this.roundStarted = false;
   }

   /**
    * Lowers the score by the opponents' pressure plus 64 per player, shifted right by seatCount,
    * so each extra seat halves the effect. Example: 4 seats, 4 players and three opponents at 64
    * give 448 >> 4 = 28, pulled at rate 300.
    */
   private void playOpponentPressure() {
      int total = this.table.playerCount * 64;

      for(int i = 0; i < this.table.seatCount; ++i) {
         if(i != this.seatIndex) {
            total += this.oppPressure[i];
         }
      }

      if(total > 0) {
         this.adjustScore(this.score - (total >> this.table.seatCount), 300);
         return;
      }

      // Reached only when the pressures sum to zero or less.
      this.score += 50;
   }

   /**
    * Counts reasons to be stronger or weaker than the leader into boost, and very strong reasons
    * into strongBoost, then turns each into a pull. Mode 1 starts 35 lower and weighs later rounds
    * and draws differently.
    */
   private void playHandValue(int mode) {
      int boost = 0;
      int strongBoost = 0;
      if(mode > 1) {
         mode = 1;
      }

      if(mode > 0) {
         this.score -= 35;
      }

      CardPlayer leader = this.findLeader();
      // On the last round a hand behind the leader, either in category or in the next value at
      // equal category, is squeezed into 0..373 (mode 0) or 0..243 (mode 1), and the step ends.
      if(this.table.round == 6 && this.table.players[this.table.leaderIndex] == leader) {
         int high = 243 + (1 - mode) * 130;
         if(this.handSummary[0] < leader.stats[0]) {
            this.blendScore(0, high, 800);
            return;
         }

         if(this.handSummary[0] == leader.stats[0] && this.handSummary[1] < leader.stats[1]) {
            this.blendScore(0, high, 600 + mode * 200);
            return;
         }
      }

      if(this.position < 2 && this.table.round >= 4 && mode > 0) {
         --boost;
      }

      if(this.position <= this.table.playerCount + mode && this.table.playerCount > 2 && this.table.round > 1 + mode && this.handSummary[0] <= leader.stats[0]) {
         --boost;
         if(this.handSummary[1] < leader.stats[1] - 1) {
            --boost;
         }
      }

      if(this.position == 1) {
         ++boost;
      }

      if(this.handSummary[0] > 3) {
         ++boost;
      }

      if(this.handSummary[0] > 3 && this.table.round < 6 && mode > 0) {
         ++boost;
         ++strongBoost;
      }

      if(this.handSummary[0] > 6) {
         boost += 2;
         ++strongBoost;
      }

      if(this.handSummary[0] > leader.stats[0]) {
         ++boost;
         if(this.table.round == 6) {
            ++strongBoost;
         }
      }

      if(this.handSummary[1] > leader.stats[1] && (mode == 0 || this.table.round < 4)) {
         ++boost;
      }

      // Below category 5 draws also count. Each suit with more than 2 cards, where enough cards
      // are unseen and enough rounds are left to reach 5, adds one boost, and so do qualifying
      // rank windows.
      if(this.handSummary[0] < 5) {
         countCards(this.hand, this.rankCounts, this.suitCounts);

         for(int suit = 0; suit < 4; ++suit) {
            int missing = 5 - this.suitCounts[suit];
            if(this.suitCounts[suit] > 2 && this.table.unseenSuits[suit] >= missing && 6 - this.table.round >= missing) {
               ++boost;
            }
         }

         // A window stops at a rank that is neither held nor unseen. It counts when it spans all 5
         // ranks, holds more than 2, misses fewer than 7 - round, and its last two ranks are not
         // both held (run < 2).
         for(int start = 1; start < 13; ++start) {
            int held = 0;
            int run = 0;
            int rank;
            for(rank = start; rank < start + 5 && rank <= 13; ++rank) {
               if(this.rankCounts[rank] != 0) {
                  ++held;
                  ++run;
               } else {
                  run = 0;
               }

               if(this.rankCounts[rank] == 0 && this.table.unseenRanks[rank] == 0) {
                  break;
               }
            }

            if(rank >= start + 5 && held > 2 && 5 - held < 7 - this.table.round && run < 2) {
               ++boost;
               if(held > 3) {
                  boost += mode;
               }

               // start = rank - 1 plus the loop's increment makes the next window begin right
               // after this one.
               start = rank - 1;
            }
         }
      }

      int rate = 300 + mode * 200;
      if(boost > 0) {
         // Each boost moves rate a quarter of the way to 900: 300 becomes 450, then 562.
         for(int i = 0; i < boost; ++i) {
            rate = rate * 3 + 900 >> 2;
         }

         if(mode == 0) {
            rate >>= 1;
            this.smoothThreshold(2, false);
         } else {
            this.smoothThreshold(boost, true);
         }

         // The blend floor drops 15 per round and 25 (mode 0) or 15 (mode 1) per player. Example:
         // mode 0 at round 3 with 4 players gives 268 - 100 = 168.
         int low = 283 + mode * 50 - (this.table.round - 2) * 15;
         this.blendScore(low - this.table.playerCount * (25 - mode * 10), 1000, rate);
      }

      if(boost < 0) {
         if(mode > 0) {
            rate = 900;
         }

         this.blendScore(0, 808, rate);
         this.smoothThreshold(3, false);
      }

      if(strongBoost > 0) {
         this.adjustScore(1000, 200 + strongBoost * 30 * (mode * 2 + 1));
      }

      // Two last pulls toward 1000 lift scores above 636 slightly and scores above 738 strongly.
      if(this.score > 636) {
         this.adjustScore(1000, 50);
      }

      if(this.score > 738) {
         this.adjustScore(1000, 750);
      }
   }

   /**
    * When this player is the table leader, returns the first seat at position 2 instead, or this
    * player if no seat has that position.
    */
   private CardPlayer findLeader() {
      CardPlayer leader;
      if((leader = this.table.players[this.table.leaderIndex]) == this) {
         int i;
         for(i = 0; i < this.table.seatCount && this.table.players[i].position != 2; ++i) {
            ;
         }

         if(i < this.table.seatCount) {
            leader = this.table.players[i];
         }
      }

      return leader;
   }

   /**
    * Weighs draws and then the category gap to the leader's stats, ending at the first branch that
    * applies.
    */
   private void playCautious() {
      // roundRepeats counts repeat calls within the same round.
      if(this.lastRound == this.table.round) {
         ++this.roundRepeats;
      } else {
         this.roundRepeats = 0;
         this.lastRound = this.table.round;
      }

      this.adjustScore(499, 100);
      int roundBonus = this.table.round * 30;
      CardPlayer leader = this.findLeader();
      if(this.position == 1) {
         this.adjustScore(1000, 550 + this.handSummary[0] * 25 - this.table.playerCount * 20);
      }

      this.table.markCards(this.hand);
      this.setContext(this.hand, this.table);
      int outs = 0;
      int drawSize = 0;
      // Outs and draw size come from the larger of a straight draw and a flush draw; the smaller
      // draw still adds half its outs.
      if(this.pickRun(2, -1, this.bestCards)) {
         outs = this.bestCards[1];
         drawSize = this.bestCards[2];
      }

      if(this.pickFlush(2, this.bestCards)) {
         if(this.bestCards[2] > drawSize) {
            outs = outs / 2 + this.bestCards[1];
            drawSize = this.bestCards[2];
         } else {
            outs += this.bestCards[1] / 2;
         }
      }

      this.clearContext();
      this.table.unmarkCards(this.hand);
      // A 3- or 4-card draw with outs raises the score toward 499 or 749 at a rate near 600;
      // raiseScore does not lower it for these targets.
      if(drawSize >= 3 && drawSize < 5 && outs > 0) {
         int rate = 600;
         if(this.position > 2) {
            rate = 600 - this.randomBelow(this.position * 50);
            this.aggressive = true;
         }

         int target = 499 + (drawSize - 3) * 250;
         if(drawSize == 3 && this.table.round == 2) {
            rate += 100;
            if(this.randomBelow(1000) > 500) {
               target += 200;
            }

            this.aggressive = true;
         }

         if(outs > 7) {
            rate += 70 + (outs - 7) * 40;
         }

         if(outs < 5 && drawSize < 4) {
            rate >>= 1;
         }

         this.raiseScore(target, rate);
      } else if(drawSize == 2 && this.table.round < 4 && outs > 0) {
         this.raiseScore(333, 500);
      } else {
         // Otherwise the draw is ignored by the tests below.
         drawSize = 0;
      }

      int gap;
      // gap compares categories with the leader's stats; the branches below run from the strongest
      // case to the weakest, and each one ends the step.
      if((gap = this.handSummary[0] - leader.stats[0]) > 1 && this.handSummary[0] > 3) {
         int target = 808 + ((gap - 1) * 35 + roundBonus);
         if(this.table.playerCount < 4) {
            target += 50;
         }

         this.smoothThreshold(2, true);
         this.raiseScore(target, 750);
         return;
      }

      if(gap >= 1) {
         int rate = 600 + roundBonus;
         int target = 766 + (gap - 1) * 50;
         int kicker;
         // Example at round 4 with kicker -5: floored to -3, the target drops 15 * 3 * 6 = 270.
         if((kicker = this.handSummary[1] - leader.stats[1]) < -3) {
            kicker = -3;
         }

         this.adjustScore(target + 15 * kicker * (10 - this.table.round), rate);
         return;
      }

      if(gap == 0 && this.handSummary[1] >= leader.stats[1]) {
         int rate = 600 + roundBonus;
         int target = 449;
         if(this.handSummary[1] - leader.stats[1] > 5) {
            target += 100;
         }

         if(this.table.playerCount > 3) {
            target -= 100;
         }

         if(this.table.playerCount > 5) {
            target -= 100;
         }

         if(this.position > 2) {
            target -= 50;
         }

         this.adjustScore(target, rate);
         return;
      }

      // Late, behind the leader and without a four-card draw, the score falls toward 0.
      if(this.table.round >= 5 && gap <= 0 && drawSize < 4 && compareHands(leader.stats, this.handSummary) == 1) {
         this.adjustScore(0, 600);
         return;
      }

      if(this.table.round == 2) {
         // 300 >> (roundRepeats + 1), since + binds first: 150 on the first call, then 75.
         int target = this.randomBelow(300 >> this.roundRepeats + 1);
         int rate = 800;
         if(this.handSummary[2] > leader.stats[2]) {
            rate = 500;
         }

         if(this.table.playerCount < 4) {
            target += 100;
         }

         if(this.position > 3) {
            target -= 100;
         }

         if(this.handSummary[1] > 8) {
            target += 100;
            this.smoothThreshold(2, true);
         }

         if(this.handSummary[1] > 11) {
            target += 100;
         }

         this.adjustScore(target, rate);
         return;
      }

      if(drawSize < 4) {
         int target = 150;
         if(this.table.playerCount > 3) {
            target -= 50;
         }

         if(this.table.playerCount > 5) {
            target -= 50;
         }

         if(this.position > 2) {
            target -= 50;
         }

         // gap is 0 or less here, so -gap * 150 raises the rate for a weaker category.
         this.adjustScore(target, 400 + roundBonus * 2 - gap * 150 - (this.handSummary[1] - leader.stats[1]) * 10);
         return;
      }

      this.adjustScore(500, 500);
   }

   /**
    * Pulls toward targets set by category and draws: 166 by default, 549 or 666 with a draw, and
    * 955 or 1000 from the mid or high category. A floor from the same case first squeezes the
    * score into floor..1000.
    */
   private void playAggressive() {
      this.blendScore(0, 850, 800);
      this.adjustScore(499, 50);
      this.smoothThreshold(1, false);
      int strength = this.handSummary[0];
      int drawKind = 0;
      int rate = 300 + (8 - this.table.playerCount) * 25;
      int target = 166;
      int drawSize = 0;
      // Draws are looked for only below a flush. drawKind records 5 for a straight draw, 6 for a
      // flush draw, and 9 when the flush suit also holds a run.
      if(strength < 6) {
         this.table.markCards(this.hand);
         this.setContext(this.hand, this.table);
         if(this.pickRun(2, -1, this.bestCards)) {
            drawSize = this.bestCards[2];
            drawKind = 5;
         }

         if(this.pickFlush(2, this.bestCards)) {
            if(this.bestCards[2] > drawSize) {
               drawSize = this.bestCards[2];
            }

            if(drawKind != 0) {
               rate += 100;
            }

            // This second pickRun overwrites bestCards, but drawSize was already read.
            if(this.pickRun(2, this.bestSuit, this.bestCards)) {
               drawKind = 9;
            } else {
               drawKind = 6;
            }
         }

         this.clearContext();
         this.table.unmarkCards(this.hand);
      }

      int floor = 0;
      int kicker = this.handSummary[1];
      int midRank = 2;
      int highRank = 4;
      // midRank and highRank rise later: from round 4 a pair no longer counts as mid, and after
      // round 4 three of a kind no longer counts as high.
      if(this.table.round >= 4) {
         midRank = 3;
      }

      if(this.table.round > 4) {
         highRank = 5;
      }

      // A four-card draw targets 666 with floor 283. A weak early draw after round 2 sinks toward
      // 0 with a halved rate. Other draws target 549 with floor 50.
      if(drawKind > 0 && drawSize <= 4) {
         if(drawSize == 4) {
            target = 666;
            floor = 283;
         } else if(this.table.round > 2 && drawSize < 3 && strength < 2) {
            this.adjustScore(0, 600);
            rate >>= 1;
         } else {
            target = 549;
            rate = 600 + rate >> 1;
            floor = 50;
         }

         rate -= (this.table.playerCount - 1) * 40;
         if(strength > 1) {
            target += 50;
            rate += 50;
         }
      }

      int bonus;
      // bonus keeps a quarter of how far a draw has already lifted target above 166.
      if((bonus = target - 166 >> 2) < 0) {
         bonus = 0;
      }

      if(strength >= highRank) {
         target = 1000 + bonus;
         if(this.position == 1) {
            target += 100;
         }

         rate = rate + 600 + kicker * 10 + (strength - highRank) * 50 >> 1;
         floor = 383;
         this.smoothThreshold(2, true);
      } else if(strength >= midRank) {
         target = 955 + bonus;
         rate = rate + 450 + kicker * kicker + (strength - midRank) * 25 >> 1;
         floor = 283;
      } else if(strength == midRank - 1 && kicker > 8) {
         // Precedence makes this (549 + target + bonus) >> 1.
         target = 549 + target + bonus >> 1;
         rate = rate + 800 >> 1;
         floor = 283;
      }

      if(floor == 0 && this.table.round < 4 && kicker > 10 && this.position >= 2) {
         // unseenRanks is indexed by handSummary[1], a card value, which matches rankCounts
         // indexing with 13 for the ace.
         rate += 50 + (this.table.unseenRanks[kicker] * 10 + (kicker - 10) * 30);
         target = 499;
      }

      if(strength > 6) {
         rate += 100;
         target += 250;
      }

      // Compares with this player's own stats field, not the leader's.
      if(this.position == this.table.playerCount && this.table.playerCount > 2 && this.handSummary[0] < this.stats[0] + 1 && drawKind == 0) {
         rate >>= 1;
         target -= 100;
      }

      if(this.position == 1) {
         target += 50 + this.table.round * 10;
         this.smoothThreshold(4, false);
      } else if(this.position > 2) {
         target -= 50;
      }

      // Three of a kind on round 2 jumps, in about 40 of 100 cases, to 1000 + 10 * its value.
      if(this.table.round == 2 && strength == 4 && this.randomBelow(1000) > 600) {
         target = 1000 + kicker * 10;
         rate = 900 + rate >> 1;
      }

      if(floor > 0) {
         this.blendScore(floor, 1000, rate);
      } else {
         this.blendScore(0, 716, 500);
      }

      this.adjustScore(target, rate);
      if(this.table.round == 2) {
         this.adjustScore(0, 250);
      }

      if(this.table.round >= 5 && compareHands(this.table.players[this.table.leaderIndex].stats, this.handSummary) == 1) {
         this.adjustScore(0, 400 + (this.table.round - 5) * 100);
      }

      // spread is halved for decide's possible rules-bit-4 pull.
      this.spread >>= 1;
   }

   /**
    * Runs over six decide calls, phases 0 to 4 and then a reset, with the same stepIndex rewind as
    * playTwoStep.
    */
   private void playCounter() {
      if(this.phase == 5) {
         this.phase = 0;
         return;
      }

      --this.stepIndex;
      switch(this.phase) {
      case 0:
         this.playHandValue(1);
         break;
      case 1:
         this.updateAttitudes(3);
         break;
      case 2:
         this.extra += 4;
         this.playWeighted(0);
         this.extra -= 4;
         // lastWeightedScore is static, so it is shared by every player and read in phase 4 by
         // whichever player runs it next.
         lastWeightedScore = this.score;
         break;
      case 3:
         this.playCautious();
         break;
      case 4: {
         // Phase 4 mixes in the stored weighted score only when it is more extreme. Score 800 with
         // 900 stored gives (9600 + 4500) >> 4 = 881; score 500 with 200 stored gives 331.
         if(lastWeightedScore > 808 && lastWeightedScore > this.score) {
            this.score = this.score * 12 + lastWeightedScore * 5 >> 4;
         } else if(lastWeightedScore < 333 && lastWeightedScore < this.score) {
            this.score = this.score * 7 + lastWeightedScore * 9 >> 4;
         }

         int target = this.score;
         int base = 0;
         int rate;
         if(this.score > 750) {
            target += 200;
            rate = 900;
         } else {
            if(this.table.round == 3) {
               target -= 100 + this.position * 35;
               base = 600;
            } else if(this.table.round == 4) {
               target -= 350;
               base = 600;
            } else if(this.table.round == 5) {
               target -= 400;
               base = 400;
            } else if(this.table.round == 6) {
               target += 150;
               base = 400;
            } else {
               target -= 15;
            }

            int excess;
            if((excess = this.score - base) > 0) {
               // Every 4 points above base cut the rate by 1; adjustScore's floor of 10 stops it
               // there.
               rate = 500 - (excess >> 2);
            } else {
               rate = 500;
            }
         }

         // When beaten on the last round, position 1 or 2 bluffs upward in 40 of 100 cases;
         // otherwise, without rules bit 4, the target drops to 0. Either way the rate moves
         // halfway to 1000.
         if(this.isBeatenOnLastRound()) {
            if(this.position <= 2 && this.randomBelow(100) < 40) {
               if(target < 1000) {
                  target += this.randomBelow(1100 - target);
               }
            } else if((this.table.rules & 4) == 0) {
               target = 0;
            }

            rate = 1000 + rate >> 1;
         }

         this.adjustScore(target, rate);
         break;
      }
      default:
         break;
      }

      ++this.phase;
   }

   /**
    * Level -3..3 shapes three pulls: gain divided by 5 + level; a bet-history shift; and a pot
    * term whose rate grows with level squared and which, for positive levels, is recentred by 12
    * small blinds and doubled.
    */
   private void adjustDefense(int level) {
      if(level > 3) {
         level = 3;
      }

      if(level < -3) {
         level = -3;
      }

      int rate = 600 - level * 100;
      this.adjustScore(this.score + this.gain / (5 + level), 700);
      int shift;
      // shift combines a negative trend term, randomized between 70 and 219 per big blind, with 9
      // per small blind of bluff and 20 per big blind of lead, clamped to -500..500.
      if((shift = 0 - (70 + this.randomBelow(150)) * this.trend / this.table.bigBlind + 9 * this.bluff / this.table.smallBlind + 20 * this.lead / this.table.bigBlind) < -500) {
         shift = -500;
      }

      if(shift > 500) {
         shift = 500;
      }

      this.adjustScore(this.score + shift, rate);
      int potRate = 300 + level * level * 20;
      int potShift = this.table.pot / this.table.smallBlind;
      if(level > 0) {
         potShift = (potShift - 12) * 2;
      }

      this.adjustScore(this.score + potShift, potRate);
      this.smoothThreshold(5, true);
      // Stacks under 30 big blinds with a score above 333 are squeezed into 333..666.
      if(this.chips < this.table.bigBlind * 30 && this.score > 333) {
         this.blendScore(333, 666, 500);
      }
   }

   /**
    * Sums a push from each seat, this one included, weighted 1 to 6 by how threatening the seat
    * looks; rate is 380 + 45 * level.
    */
   private void adjustAttack(int level) {
      if(level > 3) {
         level = 3;
      }

      if(level < -3) {
         level = -3;
      }

      int total = 0;
      int rate = 380 + level * 45;

      for(int seat = 0; seat < this.table.seatCount; ++seat) {
         CardPlayer player = this.table.players[seat];
         int weight = 1;
         if(player.position < this.position) {
            ++weight;
         }

         if(player.chips > this.chips) {
            ++weight;
         }

         if(player.chips > this.chips * 2) {
            ++weight;
         }

         if(player.pressureB > this.pressureB) {
            ++weight;
         }

         if(player.tickB < this.tickB) {
            ++weight;
         }

         // Each seat starts at -27, and a fold gives it back (twice over for weight above 2).
         // Example: a raise (32) at weight 3 adds -27 - 275 = -302.
         total -= 27;
         switch(player.lastAction) {
         case 1:
            total += 55 >> weight;
            break;
         case 2:
            total += 27;
            if(weight > 2) {
               total += 27;
            }
            break;
         case 4:
            total += 55 * weight;
            break;
         case 8:
            if(player.position < this.table.playerCount >> 1) {
               total += 55 * weight;
            }
            break;
         case 16:
            if(this.table.round == 2) {
               total -= 55 * (weight + 1);
            }
            break;
         case 32:
            total -= 55 * (weight + 2);
            break;
         case 64:
            total -= 55 * (weight + 3);
            break;
         default:
            // The compound assignment subtracts (55 * (weight - 3)) >> 1, so weight 1 adds 55 and
            // weight 5 subtracts 55.
            total -= 55 * (weight - 3) >> 1;
            break;
         }
      }

      this.adjustScore(this.score + total, rate);
   }

   /**
    * Averages, over active opponents, a value from their last action minus penalties for a large
    * bluff. Each value is weighted by (10 - distance) / 8, with distance counted back from this
    * seat and wrapped by playerCount. Example: a raise one seat away counts -200 * 9 / 8 = -225.
    */
   private void adjustRisk(int level) {
      if(level > 3) {
         level = 3;
      }

      if(level < -3) {
         level = -3;
      }

      int total = 0;
      int rate = 250 + level * 60 + this.table.round * 25;
      int counted = 0;

      for(int seat = 0; seat < this.table.seatCount; ++seat) {
         CardPlayer player = this.table.players[seat];
         int value = 0;
         if(player.lastAction != 2 && seat != this.seatIndex) {
            ++counted;
            switch(player.lastAction) {
            case 4:
               value = 200;
               break;
            case 32:
               value = -200;
               if(level > 0 && this.score < 499) {
                  value = -400;
               }
               break;
            case 64:
            case 2048:
               value = -600;
               break;
            default:
               break;
            }

            if(player.bluff > this.table.smallBlind * 9) {
               value -= 200;
            }

            if(player.bluff > this.table.smallBlind * 35 && level > 0) {
               value -= 400;
            }

            int distance;
            if((distance = this.seatIndex - seat) < 0) {
               distance += this.table.playerCount;
            }

            total += value * (10 - distance) >> 3;
         }
      }

      if(counted > 0) {
         total /= counted;
      }

      // Except at position 1, a bet above 7 + level big blinds costs another 200 and halves the
      // rate's distance to 1000.
      if(this.table.currentBet > this.table.bigBlind * (7 + level) && this.position != 1) {
         total -= 200;
         rate = 1000 + rate >> 1;
      }

      this.adjustScore(this.score + total, rate);
   }

   /**
    * change stays -40 unless the score is below 666 and the pot is large for the round. It is then
    * a random product minus 160, in -160..884, floored at -40 and marking aggressive above 50.
    */
   private void adjustPressure(int level) {
      if(level > 3) {
         level = 3;
      }

      if(level < -3) {
         level = -3;
      }

      int change = -40;
      if(this.score < 666 && this.table.pot > this.table.bigBlind * (this.table.round - 2) * 2) {
         change = this.randomBelow(30) * this.randomBelow(10) * this.randomBelow(5) - 160;
      }

      if(change > 50) {
         this.aggressive = true;
      } else if(change < -40) {
         change = -40;
      }

      this.adjustScore(change + this.score, 700 + level * 70);
   }

   /**
    * Must precede every pick routine, since they read tableState, handCards, handCount and the
    * counts; clearContext drops the references afterwards.
    */
   private void setContext(int[] cards, Table state) {
      this.tableState = state;
      this.handCards = cards;
      this.handCount = 0;

      for(int i = 0; i < 7; ++i) {
         if(this.handCards[i] > -1) {
            ++this.handCount;
         }
      }

      countCards(this.handCards, this.rankCounts, this.suitCounts);
   }

   private void clearContext() {
      this.tableState = null;
      this.handCards = null;
      this.handCount = 0;
   }

   private static void clearArray(int[] values) {
      for(int i = 0; i < 7; ++i) {
         values[i] = 0;
      }
   }

   private void copyBest(int[] target) {
      for(int i = 0; i < 7; ++i) {
         target[i] = this.bestSet[i];
      }
   }

   /**
    * Merges one pick result into bestSet, keeping the highest code in slot 0 and the next two
    * distinct codes in slots 4 and 5; candidate counts in slot 3 add up. Values under 10000 in
    * slots 4 and 5 are not hand codes (pickRun stores a suited count and a suit there) and are
    * dropped, as are codes bestSet already lists.
    */
   private void considerSet(int[] set) {
      int second = set[4];
      int third = set[5];
      if(second < encodeHand(1, 0, 0)) {
         second = 0;
      }

      if(third < encodeHand(1, 0, 0)) {
         third = 0;
      }

      if(second == this.bestSet[4] || second == this.bestSet[5]) {
         second = 0;
      }

      if(third == this.bestSet[4] || third == this.bestSet[5]) {
         third = 0;
      }

      // A new best replaces the whole set; the old best and the old first runner-up become slots 4
      // and 5.
      if(set[0] > this.bestSet[0]) {
         int count = this.bestSet[3];
         int oldBest = this.bestSet[0];
         int oldSecond = this.bestSet[4];

         for(int i = 0; i < 7; ++i) {
            this.bestSet[i] = set[i];
         }

         this.bestSet[3] += count;
         this.bestSet[4] = oldBest;
         this.bestSet[5] = oldSecond;
      } else if(set[0] > this.bestSet[4]) {
         this.bestSet[3] += set[3];
         this.bestSet[5] = this.bestSet[4];
         this.bestSet[4] = set[0];
      } else if(set[0] > this.bestSet[5]) {
         this.bestSet[3] += set[3];
         this.bestSet[5] = set[0];
      }

      if(second > this.bestSet[4]) {
         this.bestSet[5] = this.bestSet[4];
         this.bestSet[4] = second;
      } else if(second > this.bestSet[5]) {
         this.bestSet[5] = second;
      }

      if(third > this.bestSet[5]) {
         this.bestSet[5] = third;
      }
   }

   /**
    * Mode 0 accepts runs and flushes from 3 cards and groups within 1 draw; mode 1 accepts them
    * from 2 cards with up to 3 draws; mode 2 from 4 cards with 1 draw and stricter pairs. set
    * serves as scratch for every pick, so each result goes to considerSet before the next pick
    * overwrites it, and the merged best is copied back at the end.
    */
   private void buildSet(int[] set, int mode) {
      boolean found = false;
      int runLength = 3;
      int minCount = 1;
      int pairMin = 2;
      int maxDraws = 1;
      if(mode == 1) {
         runLength = 2;
         minCount = 1;
         pairMin = 2;
         maxDraws = 3;
      }

      if(mode == 2) {
         runLength = 4;
         minCount = 2;
         pairMin = 3;
         maxDraws = 1;
      }

      clearArray(this.bestSet);
      if(this.pickRun(runLength, -1, set)) {
         int suited = set[4];
         int runSuit = set[5];
         this.considerSet(set);
         // A run with more than 2 cards of one suit is replaced by that suit's straight-flush
         // search when that search succeeds; suited and runSuit are read first because the search
         // overwrites set.
         if(suited > 2 && this.pickRun(3, runSuit, set)) {
            clearArray(this.bestSet);
            this.considerSet(set);
         }

         found = true;
      }

      if(this.pickFlush(runLength, set)) {
         this.considerSet(set);
         found = true;
      }

      int groupMin = minCount;
      // Once a run or flush is found, groups need at least 2 held cards.
      if(found && groupMin < 2) {
         groupMin = 2;
      }

      if(this.pickGroup(0, groupMin, maxDraws, 0, 13, set)) {
         this.considerSet(set);
         if(this.pickPair(2, pairMin, groupMin, maxDraws, maxDraws + 1, 0, 13, true, set)) {
            this.considerSet(set);
         }
      }

      this.copyBest(set);
      // With nothing found, the two highest ranks give a high-card code.
      if(set[0] == 0) {
         this.fallbackSet(set);
      }
   }

   /**
    * Stricter tests than buildSet: a run or flush counts only if at most needed cards are missing,
    * and opponents' hands are allowed one more. When both a run and a flush pass, pickSuit's
    * straight-flush search is tried.
    */
   private void buildSetAlt(int[] set, int draws, boolean self) {
      int found = 0;
      int needed = draws;
      if(!self) {
         ++needed;
      }

      clearArray(this.bestSet);
      if(this.pickFlush(2, set) && set[2] >= 5 - needed) {
         this.considerSet(set);
         ++found;
      }

      if(this.pickRun(2, -1, set) && set[2] >= 5 - needed) {
         this.considerSet(set);
         ++found;
      }

      if(found == 2) {
         this.pickSuit(2, set);
         if(set[2] >= 5 - needed) {
            this.considerSet(set);
         }
      }

      if(this.pickGroup(0, 1, draws, 0, 13, set)) {
         this.considerSet(set);
         if(this.pickPair(2, 2, 1, draws, draws, 0, 13, false, set)) {
            // A combined result is accepted if it is type 7 or above and holds at least 5 - draws
            // cards, or else if it holds at least 4 - draws.
            if(set[0] >= encodeHand(7, 0, 0) && set[2] >= 5 - draws) {
               this.considerSet(set);
            } else if(set[2] >= 4 - draws) {
               this.considerSet(set);
            }
         }
      }

      this.copyBest(set);
      if(set[0] == 0) {
         this.fallbackSet(set);
      }
   }

   /**
    * Example: an ace and a nine set indices 0, 8 and 13, giving high 13, next 8 and the code
    * 11308.
    */
   private void fallbackSet(int[] set) {
      int high = 0;
      int next = 0;

      for(int rank = 0; rank <= 13; ++rank) {
         if(this.rankCounts[rank] > 0) {
            next = high;
            high = rank;
         }
      }

      set[0] = encodeHand(1, high, next);
      set[2] = 1;
      set[1] = 1;
      set[5] = 0;
      set[4] = 0;
      set[6] = 0;
   }

   /**
    * Scans ranks from high to low for the largest group each rank can still become within maxDraws
    * and the cards still to come. That is four when all four can be reached, otherwise three (not
    * at level 4 or above), otherwise two (not at level 3 or above). The group with the most held
    * cards wins, with ties going to the higher code; the others fill the runner-up slots.
    */
   private boolean pickGroup(int level, int minHeld, int maxDraws, int from, int to, int[] set) {
      clearArray(set);
      if(to > 13) {
         to = 13;
      }

      if(from < 1) {
         from = 1;
      }

      for(int rank = to; rank >= from; --rank) {
         if(this.rankCounts[rank] >= minHeld) {
            int total = this.rankCounts[rank] + this.tableState.unseenRanks[rank];
            int code = 0;
            int outs = 0;
            if(total > 3 && 4 - this.rankCounts[rank] <= 7 - this.handCount && 4 - this.rankCounts[rank] <= maxDraws) {
               // outs: 1 for an unmade four. For three: 3 when 3 are unseen, the held count when 2
               // are, and 1 when 1 is and the three is not made. For a pair, the unseen count when
               // it is unmade.
               code = encodeHand(8, rank, 0);
               if(this.rankCounts[rank] < 4) {
                  outs = 1;
               }
            } else if(total > 2 && level < 4 && 3 - this.rankCounts[rank] <= 7 - this.handCount && 3 - this.rankCounts[rank] <= maxDraws) {
               code = encodeHand(4, rank, 0);
               if(this.tableState.unseenRanks[rank] == 3) {
                  outs = 3;
               } else if(this.tableState.unseenRanks[rank] == 2) {
                  outs = this.rankCounts[rank];
               } else if(this.tableState.unseenRanks[rank] == 1 && this.rankCounts[rank] < 3) {
                  outs = 1;
               }
            } else if(total > 1 && level < 3 && 2 - this.rankCounts[rank] <= 7 - this.handCount && 2 - this.rankCounts[rank] <= maxDraws) {
               code = encodeHand(2, rank, 0);
               if(this.rankCounts[rank] < 2) {
                  outs = this.tableState.unseenRanks[rank];
               }
            }

            if(code != 0) {
               int held;
               // Example with 2 cards to come and maxDraws 1: one king with 3 unseen gives pair
               // code 21200 with 3 outs. Two fives with 2 unseen then give three code 40400, which
               // wins on held count and pushes 21200 into slot 4.
               if((held = this.rankCounts[rank]) <= set[2] && (held != set[2] || code <= set[0])) {
                  if(code > set[4]) {
                     set[5] = set[4];
                     set[4] = code;
                  } else if(code > set[5]) {
                     set[5] = code;
                  }
               } else {
                  set[5] = set[4];
                  set[4] = set[0];
                  set[0] = code;
                  set[2] = held;
                  set[1] = outs;
                  set[6] = this.tableState.unseenRanks[rank];
               }

               ++set[3];
            }
         }
      }

      return set[0] != 0;
   }

   /**
    * Combines two groups into a two-pair (type 3) or full (type 7) code. The first group is
    * pickGroup's best, used only when that search also produced a runner-up code above 20000 and
    * the best holds at least minFirst cards. The second group is the best one above the first
    * rank, or else below it.
    */
   private boolean pickPair(int level, int minFirst, int minSecond, int draws, int maxDraws, int from, int to, boolean highFirst, int[] set) {
      clearArray(set);
      if(this.pickGroup(level, 1, draws, from, to, this.candidate) && this.candidate[4] > encodeHand(2, 0, 0) && this.candidate[2] >= minFirst) {
         for(int i = 0; i < 7; ++i) {
            set[i] = this.candidate[i];
         }

         int firstRank = highOf(set[0]);
         boolean found;
         if(!(found = this.pickGroup(2, minSecond, draws, firstRank + 1, 13, this.candidate))) {
            found = this.pickGroup(2, minSecond, draws, 1, firstRank - 1, this.candidate);
         }

         if(found) {
            int type;
            int missing;
            if(typeOf(set[0]) >= 4) {
               type = 7;
               missing = 3 - set[2];
            } else {
               type = 3;
               missing = 2 - set[2];
            }

            int secondRank = highOf(this.candidate[0]);
            int totalMissing;
            // A full code one card short of the cards still to come drops to two pair with an
            // extra out; a larger shortfall fails. Exceeding maxDraws is allowed only when the
            // excess over draws is exactly 1 for a full code, which also drops it to two pair.
            if((totalMissing = missing + (2 - this.candidate[2])) - 1 == 7 - this.handCount && type == 7 && level < 3) {
               type = 3;
               ++set[1];
               ++set[3];
            } else if(totalMissing > 7 - this.handCount) {
               clearArray(set);
               return false;
            }

            if(totalMissing > maxDraws) {
               if(totalMissing - 1 != draws || type != 7 || level >= 3) {
                  clearArray(set);
                  return false;
               }

               type = 3;
               ++set[1];
               ++set[3];
            }

            int code;
            // With highFirst, two-pair codes put the higher rank first.
            if(highFirst && type == 3 && secondRank > firstRank) {
               code = encodeHand(type, secondRank, firstRank);
            } else {
               code = encodeHand(type, firstRank, secondRank);
            }

            int unseen;
            // Unseen counts are summed when more than 2 cards are missing; otherwise the larger
            // count is kept, plus 1 if the other count is nonzero.
            if(totalMissing > 2) {
               unseen = this.candidate[6] + set[6];
            } else if(this.candidate[6] > set[6]) {
               unseen = this.candidate[6];
               if(set[6] > 0) {
                  ++unseen;
               }
            } else {
               unseen = set[6];
               if(this.candidate[6] > 0) {
                  ++unseen;
               }
            }

            set[6] = unseen;
            // (a + b + 1) / 2 rounds the average of both groups' outs up; two single outs stay 1,
            // and a made hand has 0.
            int outs = (set[1] + this.candidate[1] + 1) / 2;
            if(set[1] == 1 && this.candidate[1] == 1) {
               outs = 1;
            }

            if(totalMissing == 0) {
               outs = 0;
            }

            set[0] = code;
            set[2] += this.candidate[2];
            set[1] = outs;
         }
      }

      return set[0] != 0;
   }

   /**
    * Runs the suited pickRun for each suit holding minCount cards. It keeps the result with the
    * most held cards, then the higher code, and slot 3 totals the windows from all suits.
    */
   private boolean pickSuit(int minCount, int[] set) {
      clearArray(set);
      int found = 0;

      for(int suit = 0; suit < 4; ++suit) {
         if(this.suitCounts[suit] >= minCount && this.pickRun(minCount, suit, this.candidate)) {
            if(found != 0 && this.candidate[2] <= set[2] && (this.candidate[2] != set[2] || this.candidate[0] <= set[0])) {
               set[3] += this.candidate[3];
            } else {
               int count = set[3];

               for(int i = 0; i < 7; ++i) {
                  set[i] = this.candidate[i];
               }

               set[3] += count;
            }

            ++found;
         }
      }

      return set[0] != 0;
   }

   // Looks for straights (any suit when suit < 0) or straight flushes in the given suit
   private boolean pickRun(int minLength, int suit, int[] set) {
      // Works on a descending copy in scratch so handCards keeps its order.
      copyCards(this.handCards, this.scratch);
      sortByRank(this.scratch, 0, 7);
      clearArray(set);
      if(minLength < 2) {
         minLength = 2;
      }

      int top;
      for(top = 13; this.rankCounts[top] == 0 && top > 0; --top) {
         ;
      }

      if(top == 0) {
         return false;
      }

      int start;
      // Windows may start above the top held rank by 5 - minLength. Example: with a queen (index
      // 11) on top and minLength 3, the first window is ace high (13).
      if((start = top + (5 - minLength)) > 13) {
         start = 13;
      }

      // high 4 is the lowest window, covering ranks 4 down to 0, where index 0 is the ace.
      for(int high = start; high >= 4; --high) {
         int index = 0;
         int rank = high;
         boolean ok = true;
         int held = 0;
         int outs = 0;
         int suited = 0;
         int unseen = 0;
         int runSuit = -1;
         if(suit >= 0) {
            while(index < 7 && this.scratch[index] > -1 && suitOf(this.scratch[index]) != suit) {
               ++index;
            }
         }

         while(index < 7 && this.scratch[index] > -1 && valueOf(this.scratch[index]) > rank) {
            ++index;
         }

         // Walks down the window. A held card of the right rank and suit counts and further cards
         // of that rank are skipped; a missing rank is allowed if its exact card (suited search)
         // or any card of its rank (unsuited) is unseen.
         while(rank >= high - 4 && ok) {
            if(index > 6) {
               ok = false;
               break;
            }

            int cardRank = rankOf(this.scratch[index]);
            int cardSuit = suitOf(this.scratch[index]);
            if(cardRank == 0 && rank == 13) {
               cardRank = 13;
            }

            if(cardRank == rank && (cardSuit == suit || suit < 0)) {
               ok = true;
               if(suit > -1) {
                  runSuit = suit;
               } else if(runSuit < 0) {
                  runSuit = cardSuit;

                  for(int s = 0; s < 4; ++s) {
                     if(this.suitCounts[s] > this.suitCounts[runSuit]) {
                        runSuit = s;
                     }
                  }
               }

               if(cardSuit == runSuit) {
                  ++suited;
               }

               ++held;
               ++index;

               while(index < 7 && rankOf(this.scratch[index]) == rank) {
                  if(suitOf(this.scratch[index]) == runSuit) {
                     ++suited;
                  }

                  ++index;
               }
            } else if(suit >= 0) {
               ok = containsValue(encodeCard(suit, rank), this.tableState.unseenCards);
               outs = 1;
               ++unseen;
            } else {
               ok = this.tableState.unseenRanks[rank] > 0;
               outs += this.tableState.unseenRanks[rank];
               unseen += this.tableState.unseenRanks[rank];
            }

            if(ok) {
               --rank;
            }

            // Before runSuit is set, a rank that can't be filled skips one card and retries
            // instead of ending the window; running past slot 6 ends it.
            if(!ok && runSuit < 0) {
               ++index;
               ok = true;
            }
         }

         // A window counts when held reaches minLength and the missing cards fit in 7 - handCount;
         // the first such window, or one holding more, replaces the set.
         if(ok && held >= minLength && 5 - held <= 7 - this.handCount) {
            int suitedNeeded;
            // suitedNeeded is 2 for minLength 2 or 3, and minLength - 1 above that.
            if((suitedNeeded = minLength - 1) < 2) {
               suitedNeeded = minLength;
            }

            if(set[0] == 0 || held > set[2]) {
               int type = 5;
               if(suit >= 0) {
                  type = 9;
               }

               set[0] = encodeHand(type, high, 0);
               set[2] = held;
               set[1] = (set[1] >> 1) + outs;
               if(set[6] > 0) {
                  int previous;
                  if((previous = set[6]) > 4) {
                     // Precedence makes this (4 + (previous - 4)) >> 2, which is previous >> 2: 10
                     // becomes 2.
                     previous = 4 + (previous - 4) >> 2;
                  }

                  unseen += previous;
               }

               set[6] = unseen;
               if(suited >= suitedNeeded) {
                  set[4] = suited;
                  set[5] = runSuit;
               }
            }

            ++set[3];
         }

         // Stops after more than 4 qualifying windows.
         if(set[3] > 4) {
            break;
         }
      }

      return set[0] != 0;
   }

   /**
    * Keeps the suit with the most cards, then the higher top card, among suits that can still
    * reach 5. Example: 4 hearts held, 9 unseen, 2 cards to come gives held 4, outs 9 - 1 = 8 and
    * unseen 9.
    */
   private boolean pickFlush(int minCount, int[] set) {
      clearArray(set);
      this.bestSuit = -1;
      if(minCount < 2) {
         minCount = 2;
      }

      for(int suit = 0; suit < 4; ++suit) {
         if(this.suitCounts[suit] >= minCount && this.suitCounts[suit] + this.tableState.unseenSuits[suit] >= 5 && 5 - this.suitCounts[suit] <= 7 - this.handCount) {
            int high = 0;

            for(int i = 0; i < 7; ++i) {
               int value;
               if(this.handCards[i] != -1 && suitOf(this.handCards[i]) == suit && (value = valueOf(this.handCards[i])) > high) {
                  high = value;
               }
            }

            int code = encodeHand(6, high, 0);
            if(set[0] == 0 || set[2] < this.suitCounts[suit] || set[2] == this.suitCounts[suit] && code > set[0]) {
               set[0] = code;
               set[2] = this.suitCounts[suit];
               set[1] = this.tableState.unseenSuits[suit];
               set[6] = this.tableState.unseenSuits[suit];
               if(set[2] == 5) {
                  set[1] = 0;
                  set[6] = 0;
               } else {
                  set[1] -= 5 - this.suitCounts[suit];
               }

               this.bestSuit = suit;
            }

            ++set[3];
         }
      }

      return set[0] != 0;
   }

   /**
    * 1 plus the number of seats with a higher value in handValues; tied seats share a place, and
    * folded seats (-1) never rank above.
    */
   private int positionOf(int seat) {
      int place = 1;

      for(int i = 0; i < this.table.seatCount; ++i) {
         if(this.handValues[i] > this.handValues[seat]) {
            ++place;
         }
      }

      return place;
   }

   /**
    * Rates every active seat with evaluateHand under the current handMode, which the caller must
    * set first, and writes each result into that player's bestHand. Other seats' cards come from
    * table.copyHandOf.
    */
   private void evaluateAll() {
      this.table.markCards(this.hand);

      for(int seat = 0; seat < this.table.seatCount; ++seat) {
         if(this.table.players[seat].lastAction != 2) {
            boolean self = false;
            if(this.table.players[seat] == this) {
               copyCards(this.hand, this.tempHand);
               self = true;
            } else {
               this.table.copyHandOf(this.tempHand, seat);
            }

            this.handValues[seat] = this.evaluateHand(this.tempHand, self);

            for(int i = 0; i < 7; ++i) {
               this.table.players[seat].bestHand[i] = this.bestCards[i];
            }
         } else {
            this.handValues[seat] = -1;
         }
      }

      this.table.unmarkCards(this.hand);
   }

   /**
    * Modes 0 to 2 use buildSet with the same mode; mode 3 uses buildSetAlt with 1 draw and mode 4
    * with 2; mode 5 allows 1 draw for this player and 2 for others.
    */
   private int evaluateHand(int[] cards, boolean self) {
      this.setContext(cards, this.table);
      switch(this.handMode) {
      case 0:
         this.buildSet(this.bestCards, 0);
         break;
      case 1:
         this.buildSet(this.bestCards, 1);
         break;
      case 2:
         this.buildSet(this.bestCards, 2);
         break;
      case 3:
         this.buildSetAlt(this.bestCards, 1, self);
         break;
      case 4:
         this.buildSetAlt(this.bestCards, 2, self);
         break;
      case 5: {
         int draws = 2;
         if(self) {
            draws = 1;
         }

         this.buildSetAlt(this.bestCards, draws, self);
         break;
      }
      default:
         this.bestCards[0] = 0;
         break;
      }

      this.clearContext();
      return this.bestCards[0];
   }

   /**
    * Rank 0..12 within the suit; rankChars lists rank 0 as the ace.
    */
   static int rankOf(int card) {
      return card == -1?-1:card % 13;
   }

   /**
    * Ace-high value: the ace becomes 13, other ranks keep 1..12, and an empty slot gives -1.
    */
   private static int valueOf(int card) {
      if(card == -1) {
         return -1;
      }

      int value;
      if((value = card % 13) == 0) {
         value = 13;
      }

      return value;
   }

   static int suitOf(int card) {
      return card == -1?-1:card / 13;
   }

   /**
    * Takes a value back to a card: 13 maps back to rank 0, the ace.
    */
   private static int encodeCard(int suit, int rank) {
      if(rank == 13) {
         rank = 0;
      }

      return suit * 13 + rank;
   }

   /**
    * ranks[13] mirrors ranks[0] so the ace counts at both ends of a run.
    */
   static final void countCards(int[] cards, int[] ranks, int[] suits) {
      for(int i = 0; i < 14; ++i) {
         ranks[i] = 0;
      }

      for(int i = 0; i < 4; ++i) {
         suits[i] = 0;
      }

      for(int i = 0; i < cards.length; ++i) {
         if(cards[i] > -1) {
            ++ranks[rankOf(cards[i])];
            ++suits[suitOf(cards[i])];
         }
      }

      ranks[13] = ranks[0];
   }

   private void analyze(int[] cards) {
      countCards(cards, this.rankCounts, this.suitCounts);
      this.highCount = 0;
      this.topRank = -1;
      this.pairCount = 0;

      for(int i = 0; i < 13; ++i) {
         if(this.rankCounts[i] > 1) {
            ++this.pairCount;
         }

         // Ties go to the later rank unless the ace (0) already holds topRank, so the ace wins
         // ties and otherwise the higher rank does.
         if(this.rankCounts[i] >= this.highCount && this.rankCounts[i] > 0 && (this.topRank != 0 || this.rankCounts[i] > this.highCount)) {
            this.topRank = i;
            this.highCount = this.rankCounts[i];
         }
      }

      this.topSuitCount = 0;
      this.topSuit = -1;

      for(int i = 0; i < 4; ++i) {
         if(this.suitCounts[i] >= this.topSuitCount && this.suitCounts[i] > 0) {
            this.topSuitCount = this.suitCounts[i];
            this.topSuit = i;
         }
      }
   }

   // Fills result with the hand category (1..9) followed by the deciding card values
   final void evaluateSet(int[] cards, int[] result) {
      // cards is sorted and rotated in place. Categories are tried from 9 down, so the first match
      // is the best, and slots not set stay -1.
      this.analyze(cards);
      result[0] = 0;

      for(int i = 1; i < 6; ++i) {
         result[i] = -1;
      }

      for(int type = 9; type > 0 && result[0] == 0; --type) {
         switch(type) {
         // With only one card, slot 2 holds its suit instead of a value.
         case 1: {
            sortByRank(cards, 0, 7);
            this.moveRun(cards, this.topRank, 0);
            result[0] = 1;

            for(int i = 0; i < 5; ++i) {
               result[i + 1] = valueOf(cards[i]);
            }

            int last = 0;
            int count = 0;

            for(int i = 0; i < 7; ++i) {
               if(cards[i] > -1) {
                  last = i;
                  ++count;
               }
            }

            if(count == 1) {
               result[2] = suitOf(cards[last]);
            }
            break;
         }
         // Slot 1 is the pair's value and slots 2 to 4 the next three cards.
         case 2:
            if(this.pairCount == 1) {
               sortByRank(cards, 0, 7);
               this.moveRun(cards, this.topRank, 0);
               result[0] = 2;
               result[1] = valueOf(cards[0]);
               result[2] = valueOf(cards[2]);
               result[3] = valueOf(cards[3]);
               result[4] = valueOf(cards[4]);
            }
            break;
         case 3:
            // After the top group moves to the front, the next lower rank held exactly twice
            // becomes the second pair in slots 2 and 3; result slot 3 is the card after them.
            if(this.pairCount > 1) {
               sortByRank(cards, 0, 7);
               this.moveRun(cards, this.topRank, 0);
               int start = this.topRank - 1;
               if(this.topRank == 0) {
                  start = 12;
               }

               for(int rank = start; rank >= 1; --rank) {
                  if(this.rankCounts[rank] == 2) {
                     this.moveRun(cards, rank, 2);
                     result[0] = 3;
                     result[1] = valueOf(cards[0]);
                     result[2] = valueOf(cards[2]);
                     result[3] = valueOf(cards[4]);
                     break;
                  }
               }
            }
            break;
         case 4:
            if(this.highCount >= 3) {
               sortByRank(cards, 0, 7);
               this.moveRun(cards, this.topRank, 0);
               result[0] = 4;
               result[1] = valueOf(cards[0]);
               result[2] = valueOf(cards[3]);
               result[3] = valueOf(cards[4]);
            }
            break;
         // Duplicate values are rotated to the end so each value appears once in order. Example
         // with A, K, 9, 5, 4, 3, 2: isRun finds the five-high run at start 2, moving the ace
         // behind the deuce, and two rotations give 5, 4, 3, 2, A, K, 9, so slot 1 is value 4.
         case 5: {
            sortByRank(cards, 0, 7);

            for(int i = 6; i > 0; --i) {
               if(valueOf(cards[i - 1]) == valueOf(cards[i])) {
                  rotateCard(cards, i);
               }
            }

            for(int start = 0; start < 3; ++start) {
               if(isRun(cards, start, 5, -1)) {
                  result[0] = 5;

                  for(int i = 0; i < start; ++i) {
                     rotateCard(cards, 0);
                  }

                  result[1] = valueOf(cards[0]);
                  break;
               }
            }
            break;
         }
         // Cards are grouped by suit; the first of the top three slots that is in topSuit starts
         // the five flush cards, which are rotated to the front.
         case 6:
            if(this.topSuitCount >= 5) {
               sortBySuit(cards, 7);
               int start = 0;

               while(start < 3) {
                  if(suitOf(cards[start]) != this.topSuit) {
                     ++start;
                     continue;
                  }

                  for(int i = 0; i < start; ++i) {
                     rotateCard(cards, 0);
                  }

                  result[0] = 6;

                  for(int i = 0; i < 5; ++i) {
                     result[i + 1] = valueOf(cards[i]);
                  }
                  break;
               }

               if(cards[5] < 0) {
                  cards[5] = cards[6];
                  cards[6] = -1;
               }
            }
            break;
         // The pair is the highest other rank held at least twice, scanned from the ace (13)
         // unless the three are aces.
         case 7:
            if(this.highCount >= 3) {
               sortByRank(cards, 0, 7);
               this.moveRun(cards, this.topRank, 0);
               int start = 13;
               if(this.topRank == 0) {
                  start = 12;
               }

               for(int rank = start; rank >= 1; --rank) {
                  if(this.rankCounts[rank] >= 2 && rank != this.topRank) {
                     if(rank == 13) {
                        rank = 0;
                     }

                     this.moveRun(cards, rank, 3);
                     result[0] = 7;
                     result[1] = valueOf(cards[0]);
                     result[2] = valueOf(cards[3]);
                     break;
                  }
               }
            }
            break;
         case 8:
            if(this.highCount >= 4) {
               sortByRank(cards, 0, 7);
               this.moveRun(cards, this.topRank, 0);
               result[0] = 8;
               result[1] = valueOf(cards[0]);
               result[2] = valueOf(cards[4]);
            }
            break;
         // Needs five cards of topSuit; isRun with that suit finds the run, and the cards before
         // it are rotated behind.
         case 9:
            if(this.topSuitCount >= 5) {
               sortBySuit(cards, 7);

               for(int start = 0; start < 3; ++start) {
                  if(isRun(cards, start, 5, this.topSuit)) {
                     result[0] = 9;
                     result[1] = valueOf(cards[start]);

                     for(int i = 0; i < start; ++i) {
                        rotateCard(cards, 0);
                     }
                     break;
                  }
               }
            }
            break;
         default:
            break;
         }
      }
   }

   static final void copyCards(int[] source, int[] target) {
      for(int i = 0; i < 7; ++i) {
         target[i] = source[i];
      }
   }

   private static boolean containsValue(int value, int[] values) {
      for(int i = 0; i < values.length; ++i) {
         if(values[i] == value) {
            return true;
         }
      }

      return false;
   }

   // Moves all cards of the given value to position target
   private void moveRun(int[] cards, int value, int target) {
      // Needs cards sorted so equal values sit together, and target at or before them. Example:
      // values 13, 9, 9, 5 with value 9 and target 0 give 9, 9, 13, 5.
      int first = -1;

      for(int i = 0; i < 7; ++i) {
         if(valueOf(cards[i]) == value) {
            first = i;
            break;
         }
      }

      if(first < 0) {
         return;
      }

      int index = first;
      int count = 0;

      while(index < 7 && valueOf(cards[index]) == value) {
         this.scratch[count++] = cards[index++];
      }

      for(int i = first - 1; i >= target; --i) {
         cards[i + count] = cards[i];
      }

      for(int i = 0; i < count; ++i) {
         cards[target + i] = this.scratch[i];
      }
   }

   /**
    * Moves cards[index] to slot 6, shifting the later cards left.
    */
   private static void rotateCard(int[] cards, int index) {
      int card = cards[index];

      for(int i = index; i < 6; ++i) {
         cards[i] = cards[i + 1];
      }

      cards[6] = card;
   }

   /**
    * Checks cards[start .. start + length - 1] for descending consecutive values, all in one suit
    * when suit is 0..3.
    */
   private static boolean isRun(int[] cards, int start, int length, int suit) {
      int end;
      if((end = start + length) > 7) {
         return false;
      }

      // an ace may complete a low straight ending at five
      if(valueOf(cards[start + 1]) == 4 && valueOf(cards[start]) != 5 && length == 5 && isRun(cards, start + 1, length - 1, suit)) {
         // The ace is taken from start or earlier and moved behind the deuce, shifting the cards
         // in between left.
         int aceIndex = -1;

         for(int i = start; i >= 0; --i) {
            if(rankOf(cards[i]) == 0) {
               if(suit > -1 && suit == suitOf(cards[i])) {
                  aceIndex = i;
                  break;
               }

               if(suit == -1) {
                  aceIndex = i;
                  break;
               }
            }
         }

         if(aceIndex >= 0) {
            int ace = cards[aceIndex];

            for(int i = aceIndex; i < end - 1; ++i) {
               cards[i] = cards[i + 1];
            }

            cards[end - 1] = ace;
            return true;
         }
      }

      // For a suited run, the first card's suit is checked here and the others in the loop below.
      if(suit > -1 && suitOf(cards[start]) != suit) {
         return false;
      }

      boolean wrapped = false;

      for(int i = start; i < end - 1; ++i) {
         int current = valueOf(cards[i]);
         int next = valueOf(cards[i + 1]);
         // A deuce (value 1) followed by an ace (13) is read as ace-low.
         if(current == 1 && next == 13) {
            next = 0;
            wrapped = true;
         } else if(wrapped && current == 13) {
            current = 0;
         }

         if(current != 1 + next || suit > -1 && suitOf(cards[i + 1]) != suit) {
            return false;
         }
      }

      return true;
   }

   /**
    * Bubble sort by descending value; empty slots (-1) sink to the end.
    */
   private static void sortByRank(int[] cards, int from, int to) {
      boolean swapped;
      do {
         swapped = false;

         for(int i = from; i < to - 1; ++i) {
            if(valueOf(cards[i]) < valueOf(cards[i + 1])) {
               int card = cards[i];
               cards[i] = cards[i + 1];
               cards[i + 1] = card;
               swapped = true;
            }
         }
      } while(swapped);
   }

   /**
    * Sorts descending by suit, then by value; empty slots go last.
    */
   private static void sortBySuit(int[] cards, int count) {
      boolean swapped;
      do {
         swapped = false;

         for(int i = 0; i < count - 1; ++i) {
            int suit = suitOf(cards[i]);
            int nextSuit = suitOf(cards[i + 1]);
            if(suit < nextSuit || suit == nextSuit && valueOf(cards[i]) < valueOf(cards[i + 1])) {
               int card = cards[i];
               cards[i] = cards[i + 1];
               cards[i + 1] = card;
               swapped = true;
            }
         }
      } while(swapped);
   }

   /**
    * Lexicographic over six slots: 1 when first is greater at the first difference, -1 when
    * smaller, 0 when all are equal.
    */
   static final int compareHands(int[] first, int[] second) {
      for(int i = 0; i < 6; ++i) {
         if(first[i] > second[i]) {
            return 1;
         }

         if(first[i] < second[i]) {
            return -1;
         }
      }

      return 0;
   }

   // Packs hand type, main rank and secondary rank as type*10000 + high*100 + low
   private static int encodeHand(int type, int high, int low) {
      return type * 10000 + high * 100 + low;
   }

   /**
    * Example: encodeHand(4, 11, 0) = 41100, and typeOf gives 4, highOf 11, lowOf 0. Because
    * each field has its own digits, comparing codes compares type, then high, then low, as long as
    * high and low stay below 100.
    */
   private static int typeOf(int code) {
      return code / 10000;
   }

   private static int highOf(int code) {
      return (code - 10000 * (code / 10000)) / 100;
   }

   private static int lowOf(int code) {
      return code % 100;
   }
}
