/*
 * Runs a fighter as a chain of Node states. On each tick, moveAndCollide advances the current node
 * by the elapsed time and moves on to the node's next link when the node ends. When a new frame
 * begins, it resolves that frame's action against the other sprite, then moves this sprite in
 * 8-bit fixed point without letting it push into the opponent. takeDamage and changeState switch
 * nodes and add score, and drawSprite renders with clipping plus a line-by-line reflection chosen
 * by the scenery band. initStates must run before start, because start enters standState.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base combat sprite.
public abstract class Sprite {
	// States
	public Node standState;
	public Node walkState;
	public Node highGuardState;
	public Node lowGuardState;
	public Node swingState;
	public Node thrustState;
	public Node hurtState;
	public Node defeatState;
	public Node sinkState;


	// Info about current state
	public Node currentState;
	public int direction;
	public int drawOffsetY;
	
	/**
	 * Reach, in the same units as posX. Exactly 7680 (30 pixels) switches action 2 to its separate
	 * rule in moveAndCollide.
	 */
	public int hitRange;

	/**
	 * Pixel positions shifted left by 8. posY is height above ground, where 0 is the ground.
	 */
	public int posX;
    public int posY;
    public int pendingMove;
	public int lifeLeft;
	
	public int attack;
	public int pendingTime;
	protected Image image;
	public int drawOffsetX;
    public int height;
	public int speedScale;

	public boolean airborne = false;

	/**
	 * Slot 1 receives an effect code and the hit time when this sprite lands a blow. start resets
	 * the codes to -1 but leaves the times unchanged.
	 */
	public int[] hitEffect = { -1, -1 };
	public int[] hitTime = { -1, -1 };

	public int duration;
	public boolean looping;
	public int strength;
    public int imageX;

	/**
	 * Converts pixel coordinates to fixed point, resets facing and the current state, then calls
	 * the subclass's update once.
	 */
	public void start(int posx_, int posy_, int aStrength) {
		strength = aStrength;
		int effIdx = 0;
		while (effIdx < hitEffect.length) {
			hitEffect[effIdx] = -1;
			++effIdx;
		}
		posX = (posx_ << 8);
		posY = (posy_ << 8);
		facingLeft = false;
		pendingMove = 0;
		currentState = standState;
		currentState.setup(0, 0);
		update();
	}
	
    /**
     * Builds each state as a Node with per-frame arrays. moveAndCollide uses durations, xSpeeds
     * and ySpeeds, scaling each speed by scale*step>>11. Most states link back to standState.
     * defeat and sink share the last constructor argument 11, which is the kind that
     * moveAndCollide and changeState treat specially.
     */
    public void initStates() {
        standState = new Node(1,true,null,0);
        standState.durations[0] = -1;
        
        sinkState = new Node(3,false,null,11);
        sinkState.durations[0] = 300;
        sinkState.durations[1] = 300;
        sinkState.durations[2] = -1;
        // The negative speed on the last frame lowers posY. Because sink has kind 11, posY is
        // allowed to go below zero.
        sinkState.ySpeeds[2] = -40;
        sinkState.ids[0] = 7;
        sinkState.ids[1] = 7;
        sinkState.halfSpeed = true;
        
        defeatState = new Node(2,false,null,11);
        defeatState.durations[0] = 500;
        defeatState.ids[0] = 7;
        defeatState.durations[1] = -1;
        defeatState.ids[0] = 7;
        defeatState.ySpeeds[1] = 30;
        defeatState.halfSpeed = true;
        
        jumpState = new Node(4,false,standState,1);
        jumpState.durations[0] = 300;
        jumpState.durations[1] = 200;
        jumpState.durations[2] = 200;
        jumpState.durations[3] = 300;
        // The rise and fall frames each last 300, with equal and opposite speeds and two level
        // frames between them.
        jumpState.ySpeeds[0] = 0xb4;
        jumpState.ySpeeds[3] = -0xb4;
        jumpState.xSpeeds[0] = 0x60;
        jumpState.xSpeeds[1] = 0x60;
        jumpState.xSpeeds[2] = 0x60;
        jumpState.xSpeeds[3] = 0x60;
        jumpState.ids[0] = 3;
        jumpState.ids[1] = 3;
        jumpState.ids[2] = 3;
        jumpState.ids[3] = 3;
        
        longThrustState = new Node(4,false,standState,6);
        longThrustState.durations[0] = 300;
        longThrustState.durations[1] = 500;
        longThrustState.durations[2] = 500;
        longThrustState.durations[3] = 300;
        longThrustState.ids[2] = 2;
        
        throwState = new Node(3,false,standState,5);
        throwState.durations[0] = 300;
        throwState.durations[1] = 300;
        throwState.durations[2] = 500;
        throwState.ids[1] = 8;
        
        leapState = new Node(5,false,standState,9);
        leapState.durations[0] = 300;
        leapState.durations[1] = 100;
        leapState.durations[2] = 300;
        leapState.durations[3] = 250;
        leapState.durations[4] = 350;
        leapState.ySpeeds[0] = 0x78;
        leapState.ySpeeds[2] = -0x78;
        leapState.ids[0] = 3;
        leapState.ids[1] = 3;
        leapState.ids[2] = 3;
        leapState.ids[3] = 2;
        
        jumpSwingState = new Node(5,false,standState,9);
        jumpSwingState.durations[0] = 300;
        jumpSwingState.durations[1] = 200;
        jumpSwingState.durations[2] = 200;
        jumpSwingState.durations[3] = 300;
        jumpSwingState.durations[4] = 150;
        jumpSwingState.xSpeeds[0] = 0x60;
        jumpSwingState.xSpeeds[1] = 0x60;
        jumpSwingState.xSpeeds[2] = 0x60;
        jumpSwingState.xSpeeds[3] = 0x60;
        jumpSwingState.ySpeeds[0] = 0xb4;
        jumpSwingState.ySpeeds[3] = -0xb4;
        jumpSwingState.ids[0] = 3;
        jumpSwingState.ids[1] = 3;
        jumpSwingState.ids[2] = 3;
        jumpSwingState.ids[3] = 1;
        
        jumpThrustState = new Node(5,false,standState,10);
        jumpThrustState.durations[0] = 300;
        jumpThrustState.durations[1] = 200;
        jumpThrustState.durations[2] = 200;
        jumpThrustState.durations[3] = 300;
        jumpThrustState.durations[4] = 150;
        jumpThrustState.xSpeeds[0] = 0x60;
        jumpThrustState.xSpeeds[1] = 0x60;
        jumpThrustState.xSpeeds[2] = 0x60;
        jumpThrustState.xSpeeds[3] = 0x60;
        jumpThrustState.ySpeeds[0] = 0xb4;
        jumpThrustState.ySpeeds[3] = -0xb4;
        jumpThrustState.ids[0] = 3;
        jumpThrustState.ids[1] = 3;
        jumpThrustState.ids[2] = 3;
        jumpThrustState.ids[3] = 1;
        
        walkState = new Node(1,true,standState,0x2);
        walkState.xSpeeds[0] = 0x80;

        highGuardState = new Node(1,true,standState,0x3);
        highGuardState.ids[0] = 5;

        lowGuardState = new Node(1,true,standState,0x4);
        lowGuardState.ids[0] = 4;
        
        swingState = new Node(3,false,standState,5);
        swingState.xSpeeds[0] = 64;
        swingState.durations[0] = 420;
        swingState.durations[1] = 250;
        swingState.ids[1] = 6;
        swingState.durations[2] = 150;
        
        thrustState = new Node(3,false,standState,6);
        thrustState.xSpeeds[0] = 24;
        thrustState.durations[0] = 330;
        thrustState.xSpeeds[1] = 128;
        thrustState.ids[1] = 2;
        thrustState.durations[1] = 230;
        thrustState.durations[2] = 120;
        
        hurtState = new Node(2,false,standState,7);
        // Negative xSpeeds push the sprite against its facing direction. interrupts lets this node
        // replace a state that changeState would otherwise refuse to leave.
        hurtState.xSpeeds[0] = -128;
        hurtState.xSpeeds[1] = -64;
        hurtState.ySpeeds[0] = -256;
        hurtState.ySpeeds[1] = -256;
        hurtState.durations[0] = 250;
        hurtState.durations[1] = 300;
        hurtState.interrupts = true;
        hurtState.halfSpeed = true;
    }
    
	public Node jumpState;
	public Node jumpSwingState;
	public Node jumpThrustState;
	public Node leapState;
	public Node throwState;
	public Node longThrustState;
	
	public int sizeParam;
	public int frameSpan;
	public boolean facingLeft;
	
	public abstract void update();
	

	public abstract void unloadImages();
	
	/**
	 * Calls clearState unless the node has a heldKey that is still pressed on the canvas. It then
	 * tries to switch to the node's next state and sets posY back to ground when the switch
	 * succeeds.
	 */
	public boolean move(int aDelta) {
		if (currentState.heldKey == -1 || !SamuraiGameCanvas.keyStates[currentState.heldKey]) {
			currentState.clearState();
		}
		boolean statechanged = changeState(currentState.next, aDelta,
				currentState.nextDirection);
		if (statechanged) posY = 0;
		return statechanged;
	}

	public void onInteract(int aDelta, Sprite ahero) {
	}

	public abstract Image currentImage();

	/**
	 * Draws the current image inside a 17-line strip at posy, mirrored when facing left, then
	 * restores the full 96x65 clip.
	 */
	public void drawShadow(Graphics gc, int posy) {
		DirectGraphics dgc = DirectUtils.getDirectGraphics(gc);
		int flyOffset = 0;
		if (facingLeft) flyOffset = DirectGraphics.FLIP_HORIZONTAL;
		gc.setClip(0, posy, 96, 17);
		dgc.drawImage(currentImage(), imageX, posy, 0, flyOffset);
		gc.setClip(0, 0, 96, 65);
	}

	/**
	 * speedScale is 8-bit fixed point where 256 means 1.0, so 512 turns 100 into 200. Half-speed
	 * states ignore speedScale and just halve the value.
	 */
	public int scaleSpeed(int spd) {
		if (currentState.halfSpeed) return spd >> 1;
		return spd * speedScale >> 8;
	}

	/**
	 * aDelta is the elapsed time and step multiplies the motion. A null ahero skips both the hit
	 * checks and the rule that stops pushing.
	 */
	public void moveAndCollide(int aDelta, int step, Sprite ahero) {
		int aDeltaScaled = scaleSpeed(aDelta);
		onInteract(aDelta, ahero);
		int st = currentState.index;
		
		// A result of -1 means the node has run out. If move's regular transition is refused, the
		// node's next is entered directly anyway, and the new node is then located with the
		// rescaled delta.
		if (currentState.locate(aDeltaScaled) == -1) {
			if (!move(aDelta)) {
				direction = currentState.nextDirection;
				currentState = currentState.next;
				posY = 0;
				aDeltaScaled = scaleSpeed(aDelta);
				currentState.setup(aDeltaScaled, aDelta);
			}
			currentState.locate(aDeltaScaled);
		}

		// a new frame was entered: resolve its attack against the other sprite
		if (st != currentState.index && ahero != null) {
			Node otherSt = ahero.currentState;
			int mmd=1;
			if (direction < 0) mmd=-1;
			// The hit point sits hitRange ahead in the facing direction. While airborne it also
			// shifts by (height-40) pixels, so height 48 with direction 1 adds 2048.
			int targetX = posX + mmd * hitRange;
			if (airborne) targetX = targetX + (height-40) * 256 * direction;
			int dist = targetX - ahero.posX;
			if (dist < 0) dist = -dist;

			switch (currentState.action) {
			case 1:
				// Does nothing if the opponent is stopped. If the opponent's action is 5, only a
				// sound plays. Otherwise it deals 15*attack damage.
				if (dist < ahero.hitRange && !ahero.isStopped()) {
					if (otherSt.action == 5) {
						SamuraiGameCanvas.playSound(9);
					} else {
						ahero.takeDamage(1, aDelta, 15 * attack);
						hitEffect[1] = 2;
						hitTime[1] = aDelta;
					}
				}
				break;
			case 2:
				// With this exact reach, the opponent's guard is ignored. It adds 600 points, hits
				// when within 60 pixels and the opponent is at or below ground, and otherwise
				// plays a sound.
				if (hitRange == 7680) {
					GameHost.addScore(200*3);
					if (dist < 60 << 8 && ahero.posY <= 0) {
						ahero.takeDamage(2, aDelta, 5 * attack);
						hitEffect[1] = 3;
						hitTime[1] = aDelta;
					} else {
						SamuraiGameCanvas.playSound(17);
					}
					break;					
				}
				// Blocked by the opponent's action 4, or by action 3 unless this sprite is
				// airborne.
				if (dist < ahero.hitRange && !ahero.isStopped()) {
					if (otherSt.action == 4
							|| (otherSt.action == 3 && !airborne)) {
						SamuraiGameCanvas.playSound(9);
					} else {
						ahero.takeDamage(2, aDelta, 5 * attack);
						hitEffect[1] = 3;
						hitTime[1] = aDelta;
					}
				}
				break;
			case 6:
				if (dist < ahero.hitRange && !ahero.isStopped()) {
					if (otherSt.action == 5) {
						SamuraiGameCanvas.playSound(9);
					} else {
						ahero.takeDamage(6, aDelta, 10 * attack);
						hitEffect[1] = 2;
						hitTime[1] = aDelta;
					}
				}
				break;
				
			case 8:
				SamuraiGameCanvas.spawnTarget(posX>>8); 
				SamuraiGameCanvas.playSound(10);
				
				break;
				
			}
		}

		int scale = speedScale;
		if (currentState.halfSpeed) {
			scale = 0x80; // half speed
		}

		// For example, ySpeed 180 with scale 256 and step 16 gives 180*256*16>>11 = 360 units,
		// which is about 1.4 pixels.
		posY += scale
				* currentState.ySpeeds[currentState.index]
				* step >> 11;
		// Clamps to the ground for every state except kind 11, which may sink below it.
		if (posY < 0) if (currentState.kind != 0xb) posY = 0;

		int newX = posX
				+ (currentState.xSpeeds[currentState.index] * scale
						* step * direction >> 11);
		// only move closer to the other sprite while not overlapping it
		if (ahero != null && ahero.currentState.kind != 0xb) {
			int curDist = (posX - ahero.posX);
			if (curDist < 0) curDist = -curDist;
			int newDist = (newX - ahero.posX);
			if (newDist < 0) newDist = -newDist;
			// The step is taken when it increases distance, or when the sprites are farther apart
			// than their combined reach minus 10 pixels. Reaches of 20 and 30 pixels let them
			// close to 40 pixels.
			if (newDist > curDist || curDist > hitRange + ahero.hitRange - (10 << 8)) {
				posX = newX;
			}
		} else {
			posX = newX;
		}

		drawOffsetX = 0;
		drawOffsetY = 0;
		// The draw offsets are zeroed so that the subclass sets them again for the current kind.
		setPosition(currentState.kind, aDelta);
	}

	/**
	 * Covers kind 7 and the first frame of kind 11. Such sprites cannot be hit, and drawSprite
	 * shows them only on odd frames, so they blink.
	 */
	public boolean isStopped() {
		return (currentState.kind == 7)
				|| (currentState.kind == 11 && currentState.index == 0);
	}

	public abstract void setPosition(int aKind, int delta);

	/**
	 * The direction is negated, and negated again when facing left, so direction1 1 gives -1
	 * facing right and 1 facing left. It refuses a null target or a kind 11 current state, and
	 * sends defeatState to sinkState without changing direction. A non-interruptible state yields
	 * only to a node with interrupts set.
	 */
	public boolean changeState(Node ast, int aDelta, int direction1) {
		int newDirection = -direction1;
		if (facingLeft) newDirection = -newDirection;
		if (ast == null) return false;
		if (currentState.kind == 0xb) return false;
		if (ast == defeatState) {
			SamuraiGameCanvas.playSound(1);
			currentState = sinkState;
			currentState.setup(scaleSpeed(aDelta), aDelta);
			return true;
		}

		if (!currentState.interruptible && !ast.interrupts) return false;
		direction = newDirection;
		currentState = ast;
		currentState.setup(scaleSpeed(aDelta), aDelta);
		return true;
	}
	
	/**
	 * Life at or below 0 enters defeat and scores 200. Otherwise kinds 1, 2 and 6 play a sound,
	 * score 100, 30 or 60, and enter hurtState, while any other kind only lowers life.
	 */
	public void takeDamage(int kind, int delta, int damage) {
		lifeLeft = lifeLeft - damage;
		if (lifeLeft <= 0) {
			changeState(defeatState, delta, 1);
			GameHost.addScore(20*10);
		} else
			switch (kind) {
			case 1:
				SamuraiGameCanvas.playSound(20);
				GameHost.addScore(10*10);
				changeState(hurtState, delta, 1);
				break;
			case 2:
				SamuraiGameCanvas.playSound(15);
				GameHost.addScore(3*10);
				changeState(hurtState, delta, 1);				
				break;
			case 6:
				SamuraiGameCanvas.playSound(13);
				GameHost.addScore(6*10);
				changeState(hurtState, delta, 1);				
				break;
			}		
	}
	

	public void drawEffect(Graphics gc, int ax, int ay, int enemyBoxY, boolean flip) {
	}
	

	public void drawSprite(Graphics gc, int offsetX, int offsetY, SceneryLayer scene) {
		if (image == null) return;
		int parity = SamuraiGameCanvas.frameCount % 2;
		if (isStopped() && parity != 1) return;

		int band = scene.getBand(posX);

		int drawY = 59 + drawOffsetY;
		DirectGraphics dgc = DirectUtils.getDirectGraphics(gc);
		int flyOffset = 0;
		if (facingLeft) flyOffset = DirectGraphics.FLIP_HORIZONTAL;
		int clipY = 7;
		if (airborne) {
			clipY = drawY + offsetY + 11;
		}
		int clipH = 52 + offsetY;
		if (clipH + clipY > 65) clipH = 65 - clipY;
		gc.setClip(0, clipY, 96, clipH);
		dgc.drawImage(image, drawOffsetX + offsetX, drawY + offsetY, 0, flyOffset);

		// reflection, drawn one line at a time below the sprite
		if (band > 0) {
			int phase = SamuraiGameCanvas.gameTime / 73;
			int imageHeight = image.getHeight();
			int gap = 59 - (drawY + imageHeight) + offsetY + 2;
			if (band == 1) {
				gap = gap+4;
			}
			if (gap < 0) {
				gap = -gap * 2;
			}
			int lineY = drawY + imageHeight + gap;
			int srcY = drawY + 8;
			lineY = lineY - 2;
			int lines = 65 - lineY - 1;
			int shift = 0;
			for (int ig=0; ig<lines; ++ig) {
				gc.setClip(0, lineY, 96, 1);
				dgc.drawImage(image, drawOffsetX + shift - 1 + offsetX, srcY, 0, flyOffset);
				lineY = lineY+1;
				srcY = srcY+4;
			}
		}
		// Restores the sprite's clip after the one-line reflection clips.
		gc.setClip(0, clipY, 96, clipH);
	}

	/**
	 * Skips strength*6-6 bytes, so strength 3 reads the third 6-byte record. Each byte is scaled
	 * by a shift, so a speed byte of 64 gives speedScale 256. Life then starts at duration.
	 */
	public void loadRecord(char spriteId) {
		InputStream dis = this.getClass().getResourceAsStream("/" + spriteId);
		try {
			// skip to this sprite's 6-byte record
			for (int skip = 6; skip < strength * 6; ++skip) {
				dis.read();
			}
			attack = dis.read() << 3;
			speedScale = dis.read() << 2;
			sizeParam = dis.read() << 3;
			frameSpan = dis.read() << 6;
			duration = dis.read() << 10;

			if (dis.read() == 0) {
				looping = false;
			} else
				looping = true;
			dis.close();
		} catch (Exception ex) {
		}
		lifeLeft = duration;
	}

}
