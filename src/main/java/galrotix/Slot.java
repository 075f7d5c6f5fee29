/*
 * Plain holder for an occupied flag, a tick count and a pattern number.
 */
package galrotix;

public class Slot
{
    public boolean occupied;
    public int ticks;
    public int pattern;
}
