// Stand-in for Google Mobile Ads' RewardItem, under its R8 name (g2.a_2); no reward is ever given here.
package g2;

public interface a_2 {
}
