import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
* This Tank class represents movement behaviour, including acceleration, braking, 
* rotation and collision response.
*/
public class Tank extends Sprite {

	private int prevX;
	private int prevY;
	private Vector2 position;
	private Vector2 velocity;

	private int speed;
	/**
	 * Speeds are fixed point with 65536 as one pixel, as the cap of maxSpeedFactor * 65536 shows,
	 * so 6553 is about 0.1 and 19660 about 0.3 pixel per step.
	 */
	private int acceleration = 6553;
	private int brakeForce = 19660;
	private int maxSpeedFactor = 5;

	private DelayTimer turnTimer;
	private DelayTimer accelerationTimer;
	private DelayTimer brakeTimer;
	private DelayTimer slideTimer;

	private boolean accelerating;
	public boolean braking;

	private boolean sliding;
	public boolean onGround;
	public boolean active;
	public int lapCount;
	public int lapProgress;
	public int frameIndex;
	private int angleIndex;
	public int health;
	private int steerX;
	private int steerY;

	/**
	 * There are 16 headings, each 22.5 degrees apart. Index 0 points up and the index rises
	 * clockwise, so index 4 points right. Three frames, rotated and mirrored, cover all 16.
	 */
	private static final int[] TRANSFORM_TABLE = { TRANS_NONE, TRANS_NONE,
			TRANS_NONE, TRANS_MIRROR_ROT90, TRANS_ROT90, TRANS_ROT90, TRANS_ROT90,
			TRANS_MIRROR_ROT180, TRANS_ROT180, TRANS_ROT180, TRANS_ROT180,
			TRANS_MIRROR_ROT270, TRANS_ROT270, TRANS_ROT270, TRANS_ROT270,
			TRANS_MIRROR };
	private static final int[] FRAME_TABLE = { 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2,
			1, 0, 1, 2, 1 };
	/**
	 * Sine of index * 22.5 degrees, scaled by 65536. For example, index 2 gives 46333, which is
	 * about 0.707.
	 */
	private static final int[] SINE_TABLE = { 0, 25100, 46333, 60555, 65536,
			60555, 46333, 25100, 0, -25100, -46333, -60555, -65536, -60555,
			-46333, -25100 };
	private static final int[] COSINE_TABLE = { 65536, 60555, 46333, 25100, 0,
			-25100, -46333, -60555, -65536, -60555, -46333, -25100, 0, 25100,
			46333, 60555 };

	/**
	 * <code>Tank</code> Tank constructor.
	 */
	public Tank(Image image, int w, int h) {
		super(image, w, h);
		this.lapCount = 1;
		this.defineReferencePixel(w / 2, h / 2);
		this.position = new Vector2(0, 0);
		this.velocity = new Vector2(0, -1);
		this.turnTimer = new DelayTimer(0L);
		this.accelerationTimer = new DelayTimer(0L);
		this.brakeTimer = new DelayTimer(0L);
		this.slideTimer = new DelayTimer(0L);
		this.accelerating = true;
		this.active = true;
		this.health = 100;
	}

	/**
	 * Method advanceFrame. Rotate one step forwards or backwards
	 * 
	 * @param delta
	 *            int
	 */
	public final void advanceFrame(final int delta) {
		if (this.turnTimer.isExpired()) {
			this.angleIndex += delta;
			// Wraps the heading into 0..15, so -1 becomes 15 and 16 becomes 0.
			if (this.angleIndex < 0) {
				this.angleIndex += FRAME_TABLE.length;
			}

			if (this.angleIndex > FRAME_TABLE.length - 1) {
				this.angleIndex %= FRAME_TABLE.length;
			}
			this.setFrame(FRAME_TABLE[this.angleIndex]);
			this.setTransform(TRANSFORM_TABLE[this.angleIndex]);
			if (this.sliding) {
				this.turnTimer = new DelayTimer(10L);
			} else {
				// Faster tanks turn more often. At speed 5 the delay is 50 ms, and at speed 0 it
				// is 100 ms.
				this.turnTimer = new DelayTimer((10 - getSpeed()) * 10);
			}
		}
	}

	/**
	 * Method onCollide.
	 */
	public void onCollide() {
		// do nothing
	}

	/**
	 * Method updatePhysics.
	 */
	public final void updatePhysics() {
		if (this.accelerating && !this.braking && this.accelerationTimer.isExpired()) {
			// The cap is checked before adding, so speed can pass maxSpeedFactor * 65536 by up to
			// one acceleration step.
			if (this.speed <= this.maxSpeedFactor * 65536) {
				this.speed += this.acceleration;
			}
			// getSpeed reads the velocity from the previous step, not this.speed. Gains slow down
			// as speed rises.
			if (this.getSpeed() <= 2) {
				this.accelerationTimer = new DelayTimer(0L);
			} else if (this.getSpeed() > 2 && this.getSpeed() <= 4) {
				this.accelerationTimer = new DelayTimer(20L);
			} else if (this.getSpeed() > 4
					&& this.getSpeed() <= this.maxSpeedFactor) {
				this.accelerationTimer = new DelayTimer(50L);
			}
		}

		if (this.braking) {
			if (brakeTimer.isExpired()) {
				// Integer division gives -5 / 2 = -2, so reversing stops adding brake force at
				// -131072, which is about 2 pixels per step.
				if (this.speed >= -this.maxSpeedFactor / 2
						* 65536) {
					this.speed -= this.brakeForce;
				}
				// Braking while still moving forward counts as a slide. Once speed is zero or
				// below, the tank is reversing.
				if (this.speed > 0) {
					this.sliding = true;
				} else {
					this.sliding = false;
				}
				this.brakeTimer = new DelayTimer(1L);
			}
		} else {
			this.sliding = false;
		}

		// While the timer started by bounce runs, steerX and steerY keep the bounce direction.
		// While sliding, frameIndex keeps the old heading, so the tank moves on in that direction
		// even as the sprite turns.
		if (this.slideTimer.isExpired()) {
			if (!this.sliding) {
				this.frameIndex = this.angleIndex;
			}
			this.steerX = SINE_TABLE[this.frameIndex];
			this.steerY = -COSINE_TABLE[this.frameIndex];
		}

		this.setVelocityX(this.steerX);
		this.setVelocityY(this.steerY);
		// Only the direction of the steer vector matters, because applyForce normalizes it and
		// scales it by speed. A negative speed moves the tank backwards.
		this.applyForce(this.speed);
		// The previous position is saved before moving, so restorePosition can undo exactly one
		// step after a collision.
		this.prevX = this.position.x;
		this.prevY = this.position.y;
		this.position.x += this.velocity.x;
		this.position.y += this.velocity.y;

		this.setPosition(FixedPoint.fromFixed(position.x),
				FixedPoint.fromFixed(position.y));
	}

	/**
	 * Method restorePosition.
	 */
	public final void restorePosition() {
		this.position.x = this.prevX;
		this.position.y = this.prevY;

		this.setPosition(FixedPoint.fromFixed(position.x),
				FixedPoint.fromFixed(position.y));
	}

	/**
	 * Method getPixelX.
	 * 
	 * @return int
	 */
	public final int getPixelX() {
		return FixedPoint.fromFixed(this.position.x);
	}

	/**
	 * Method getPixelY.
	 * 
	 * @return int
	 */
	public final int getPixelY() {
		return FixedPoint.fromFixed(this.position.y);
	}

	/**
	 * Method setX. Sets absolute X position.
	 * 
	 * @param x
	 *            int
	 */
	public final void setX(final int x) {
		this.position.x = FixedPoint.toFixed(x);

		this.setPosition(FixedPoint.fromFixed(position.x),
				FixedPoint.fromFixed(position.y));
	}

	/**
	 * Method setY. Sets absolute Y position.
	 * 
	 * @param y
	 *            int
	 */
	public final void setY(final int y) {
		this.position.y = FixedPoint.toFixed(y);

		this.setPosition(FixedPoint.fromFixed(position.x),
				FixedPoint.fromFixed(position.y));
	}

	/**
	 * Method setPositionFixed.
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	public final void setPositionFixed(final int x, final int y) {
		this.position.x = FixedPoint.toFixed(x);
		this.position.y = FixedPoint.toFixed(y);

		// x and y are whole pixels here. They are converted for position and passed straight to
		// the sprite.
		this.setPosition(x, y);
	}

	/**
	 * Method getPositionX.
	 * 
	 * @return int
	 */
	public final int getPositionX() {
		return this.position.x;
	}

	/**
	 * Method getPositionY.
	 * 
	 * @return int
	 */
	public final int getPositionY() {
		return this.position.y;
	}

	/**
	 * Method setPositionRaw. Sets the position using fixed point values
	 * 
	 * @param xf
	 *            int
	 * @param yf
	 *            int
	 */
	public final void setPositionRaw(final int xf, final int yf) {
		// Takes fixed point values directly, such as those returned by getPositionX and
		// getPositionY.
		this.position.x = xf;
		this.position.y = yf;

		this.setPosition(FixedPoint.fromFixed(position.x),
				FixedPoint.fromFixed(position.y));
	}

	/**
	 * Method getVelocityX.
	 * 
	 * @return int
	 */
	public final int getVelocityX() {
		return this.velocity.x;
	}

	/**
	 * Method getVelocityY.
	 * 
	 * @return int
	 */
	public final int getVelocityY() {
		return this.velocity.y;
	}

	/**
	 * Method setVelocityX.
	 * 
	 * @param vx
	 *            int
	 */
	public final void setVelocityX(final int vx) {
		this.velocity.x = vx;
	}

	/**
	 * Method setVelocityY.
	 * 
	 * @param vy
	 *            int
	 */
	public final void setVelocityY(final int vy) {
		this.velocity.y = vy;
	}

	/**
	 * Method applyForce.
	 * 
	 * @param dv
	 *            int
	 */
	public final void applyForce(final int dv) {
		this.velocity.normalize();
		this.velocity.scale(dv);
	}

	/**
	 * Method getSpeed.
	 * 
	 * @return int
	 */
	public final int getSpeed() {
		return FixedPoint.fromFixed(this.velocity.length());
	}

	/**
	 * Method getSpeedFixed.
	 * 
	 * @return int
	 */
	public final int getSpeedFixed() {
		return this.velocity.length();
	}

	/**
	 * Method bounce. Reflects the velocity vector using a surface normal
	 * 
	 * @param n
	 *            Vector2
	 * @param elasticity
	 *            int
	 */
	public final void bounce(final Vector2 n, final int elasticity) {
		int m, f;

		Vector2 a = new Vector2(this.velocity);
		Vector2 d = new Vector2(n);
		// Normalize the surface normal, as we need a unit vector
		d.normalize();

		m = a.length();

		// Normalize the incoming velocity, as we need a unit vector
		if (m == 0) {
			a = new Vector2(0, 0);
		} else {
			a = new Vector2(FixedPoint.divFixed(a.x, m), FixedPoint.divFixed(
					a.y, m));
		}

		// V = -2 * (N dot D) * N + D
		Vector2 v = d;
		// f is twice the dot product of the normal and the unit incoming direction.
		f = 2 * (FixedPoint.mulFixed(n.x, a.x) + FixedPoint.mulFixed(n.y, a.y));
		v.scale(f);
		a.subtract(v);

		// multiply by elasticity
		m = FixedPoint.mulFixed(m, elasticity);

		// The reflected direction keeps the incoming speed scaled by elasticity. A zero velocity
		// gives a zero result.
		a.normalize();
		a.scale(m);

		this.steerX = a.x;
		this.steerY = a.y;
		// Speed becomes the length of the reflected vector.
		this.speed = a.length();

		// A slide window starts only if none is running. It lasts speed * 100 ms, so 3 pixels per
		// step gives 300 ms.
		if (this.slideTimer.isExpired()) {
			this.slideTimer = new DelayTimer((FixedPoint.fromFixed(speed) * 100));
		}
	}
}
