/*
 * Default ratio is 16:9; aspectRatioOf returns width over height as a double.
 */
package app.ui;

public class AspectRatio
{
    public double defaultRatio = 1.7777777777777777;
    public static double aspectRatioOf( int w, int h )
    {
        return ((double)w/h);
    }
}
