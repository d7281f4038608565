package com.dorvovex.moon.events;

/**
 * Posted on the EventBus by MoonView when its animation has reached the target frame.
 */
public class MoonDateChangedEvent {

	/**
	 * Taken from the poster as given; the event carries no date.
	 */
	public final boolean animationFinished;

	public MoonDateChangedEvent(boolean animationFinished) {
		this.animationFinished = animationFinished;
	}
}
