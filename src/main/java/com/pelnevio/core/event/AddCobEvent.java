package com.pelnevio.core.event;

/** Carbs or a temp target changed: the loop should run again. */
public class AddCobEvent {
}
