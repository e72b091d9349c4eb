/**
 * Holds one target's start x, spawn time, height flag, active flag and x.
 */
public class Target {
	public int startX;
	public int spawnTime;
	public boolean high;
	public boolean active;
	public int x;

	public Target() {}

}
