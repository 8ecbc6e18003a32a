/*
 * Builds the GameCanvas on the first startApp and publishes this MIDlet in instance. Later
 * startApp calls resume the canvas, pauseApp calls scheduleShow, and destroyApp clears the display
 * before notifying the platform.
 */
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the GameCanvas on the first start and hands the phone's pause, resume and
 * exit on to it.
 */
public final class GTSMIDlet extends MIDlet {

	public static GTSMIDlet instance;

	private GameCanvas canvas;

	protected void startApp() {

		if (canvas == null) {

			instance = this;
			canvas = new GameCanvas();
		} else {

			canvas.resume();
		}

	}

	protected void pauseApp() {

		canvas.scheduleShow();

	}

	public void destroyApp(boolean unconditional) {

		canvas.clearDisplay();
		notifyDestroyed();

	}

}
