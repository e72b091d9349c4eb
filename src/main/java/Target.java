public class Target {
	public int lane;
	public int startTime;
	public boolean hit;
	public boolean active;
	public int timer;

	public Target() {}

}
