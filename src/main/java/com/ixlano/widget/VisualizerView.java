/*
 * Holds one static Visualizer field without an initialiser, so it is null until assigned.
 */
package com.ixlano.widget;

import android.media.audiofx.Visualizer;

/**
 * The visualizer screen is not part of this program; MusicService only re-enables its Visualizer
 * at the end of a song and catches the failure, so it stays null here.
 */
public class VisualizerView {
	public static Visualizer mVisualizer;
}
