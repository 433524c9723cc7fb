package com.youku.paike.jni;

import android.util.Log;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native video clipper: cuts an MP4 with mp4parser, without re-encoding. The cut
 * starts at the key frame at or before startMs, so the clip can be decoded from its first frame.
 */
public class VideoCliper {
	private static final String TAG = "VideoCliper";

	/**
	 * Writes the part of src from startMs to endMs to dst. A src that can't be read or parsed
	 * leaves dst as it was.
	 */
	public void clip(String src, String dst, int startMs, int endMs) {
		Movie movie;
		try {
			movie = MovieCreator.build(src);
		} catch (Exception e) {
			Log.w(TAG, "can't read " + src, e);
			return;
		}
		List<Track> tracks = movie.getTracks();
		File part = new File(dst + ".part");
		try {
			double start = startMs / 1000.0;
			double end = endMs / 1000.0;
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					start = keyFrameTime(track, start);
					break;
				}
			}
			List<Track> clipped = new ArrayList<Track>();
			for (Track track : tracks) {
				long[] durations = track.getSampleDurations();
				double timescale = track.getTrackMetaData().getTimescale();
				int from = durations.length;
				int to = 0;
				double time = 0;
				for (int i = 0; i < durations.length; i++) {
					if (time >= start && from > i) {
						from = i;
					}
					if (time < end) {
						to = i + 1;
					}
					time += durations[i] / timescale;
				}
				clipped.add(new ClippedTrack(track, from, Math.max(from, to)));
			}
			movie.setTracks(clipped);
			Container out = new DefaultMp4Builder().build(movie);
			FileOutputStream fos = new FileOutputStream(part);
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
			if (!part.renameTo(new File(dst))) {
				Log.w(TAG, "can't write " + dst);
			}
		} catch (Exception e) {
			Log.w(TAG, "can't clip " + src, e);
		} finally {
			part.delete();
			for (Track track : tracks) {
				try {
					track.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The time in seconds of the last key frame at or before time. **/
	private static double keyFrameTime(Track track, double time) {
		long[] durations = track.getSampleDurations();
		long[] sync = track.getSyncSamples();
		double timescale = track.getTrackMetaData().getTimescale();
		double result = 0;
		double t = 0;
		int s = 0;
		// sync holds 1-based sample numbers in rising order
		for (int i = 0; i < durations.length && s < sync.length && t <= time; i++) {
			if (sync[s] == i + 1) {
				result = t;
				s++;
			}
			t += durations[i] / timescale;
		}
		return result;
	}
}
