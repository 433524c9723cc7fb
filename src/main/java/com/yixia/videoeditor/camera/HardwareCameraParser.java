package com.yixia.videoeditor.camera;

import com.yixia.videoeditor.adapter.UtilityAdapter;

/**
 * The camera when the engine encodes with the hardware codec: the same preview, its recordings run
 * in the hardware modes (0x20 record, 0x21 live, 0x24 signed video, stopped with 0x23).
 */
public class HardwareCameraParser extends CameraParser {

	@Override
	protected int getEncodeMode(int mode) {
		// CameraActivity already asks in the hardware modes
		return mode;
	}

	@Override
	protected int getStopMode() {
		return UtilityAdapter.RECORDMODE_STOP;
	}
}
