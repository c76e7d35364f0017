// What every player at the Table implements.
public interface PlayerInterface {
   int getScore();
}
