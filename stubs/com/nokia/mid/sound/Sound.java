// Stand-in for the phone's Nokia sound API (com.nokia.mid.sound), which no registry serves:
// the phone's speaker, here silent.
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	/**
	 * Plays nothing and ignores loops, where Nokia's Sound plays the tone that many times, 0
	 * meaning endlessly.
	 */
	public void play(int loops) {
	}

	public void stop() {
	}

	public void setGain(int gain) {
	}

}
