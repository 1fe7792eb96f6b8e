/*
 * Holds two int flags and combine() returns their bitwise OR.
 */
package unnamed;

public class FlagPair {
  public int first;
  public int second;
  public FlagPair(int a, int b) {
    this.first = a;
    this.second = b;
  }

  public FlagPair() {
  }

  public int combine() {
    return first | second;
  }
}
