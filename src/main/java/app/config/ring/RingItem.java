/*
 * A plain data record with public fields; nothing checks the colour text or the range of the
 * share.
 */
package app.config.ring;

/**
 * One part of a ring chart: its label, its colour as "#RRGGBB" and its share of the ring from 0
 * to 1.
 */
public class RingItem {
    public String name;
    public String color;
    public float percent;
}
