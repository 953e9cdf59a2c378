/*
 * Holds four schedule slots for one bulb and turns them into 18-byte command frames. Slot index 0
 * keeps its enable flags, times and repeat days in the inherited BulbItem state, while indices 1
 * to 3 use the numbered fields here. The on-colour, effect and brightness of every slot, including
 * index 0, live in this class. Callers fill a slot through the index-based setters, then call
 * composeScheduleOnRawData, composeScheduleOffRawData or getResetScheduleCommand, which read the
 * slot back through the matching index-based getters. The device's service type decides whether
 * the slot-specific bytes are written into a frame.
 */
package com.dradador.somorio.rainbow7.data;

import android.graphics.Color;

import com.dradador.service.data.GDAOService;

/**
 * Index arguments across these methods run 0 to 3, and the numbered fields use the suffix idx+1,
 * so index 2 maps to the fields ending in 3.
 */
public class SingleBulb extends BulbItem {
	
	/**
	 * Boxed flag read and written through getPairingFlag and setPairingFlag; within this class it
	 * is only assigned primitive values, so the unboxing in the getter does not meet null here.
	 */
	Boolean _didSendPairingCode = false;

	/* 1st*/
	int scheduledOnColor1 = Color.WHITE;
	/**
	 * The slot at index 0 keeps its on-colour, effect, parameter and brightness in these fields,
	 * although its times and enable flags are inherited.
	 */
	int scheduledOnEffect1 = 0;
	int scheduledOnEffectParam1 = 0;
	/**
	 * A brightness of 255 becomes the byte 0xFF when cast in composeScheduleOnRawData.
	 */
	int scheduledOnBrightness1 = 255;
	/* 2nd*/
	boolean scheduledPowerOnEnabled2 = false;
	boolean scheduledPowerOffEnabled2 = false;
	int scheduledOnHour2 = 0;
	int scheduledOnMinute2 = 0;
	int scheduledOffHour2 = 0;
	int scheduledOffMinute2 = 0;
	/**
	 * Each repeat-day array starts with all seven entries 0 to 6; the setters below replace the
	 * reference rather than copying into it.
	 */
	int scheduleOffRepeatDays2[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduleOnRepeatDays2[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduledOnColor2 = Color.WHITE;
	int scheduledOnEffect2 = 0;
	int scheduledOnEffectParam2 = 0;
	int scheduledOnBrightness2 = 255;
	/* 3rd*/
	boolean scheduledPowerOnEnabled3 = false;
	boolean scheduledPowerOffEnabled3 = false;
	int scheduledOnHour3 = 0;
	int scheduledOnMinute3 = 0;
	int scheduledOffHour3 = 0;
	int scheduledOffMinute3 = 0;
	int scheduleOffRepeatDays3[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduleOnRepeatDays3[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduledOnColor3 = Color.WHITE;
	int scheduledOnEffect3 = 0;
	int scheduledOnEffectParam3 = 0;
	int scheduledOnBrightness3 = 255;
	/* 4th*/
	boolean scheduledPowerOnEnabled4 = false;
	boolean scheduledPowerOffEnabled4 = false;
	int scheduledOnHour4 = 0;
	int scheduledOnMinute4 = 0;
	int scheduledOffHour4 = 0;
	int scheduledOffMinute4 = 0;
	int scheduleOffRepeatDays4[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduleOnRepeatDays4[] = {0, 1, 2, 3, 4, 5, 6};
	int scheduledOnColor4 = Color.WHITE;
	int scheduledOnEffect4 = 0;
	int scheduledOnEffectParam4 = 0;
	int scheduledOnBrightness4 = 255;
	
	
	public boolean getPairingFlag() { return _didSendPairingCode; }
	public void setPairingFlag(boolean value) { _didSendPairingCode = value; }
	
	/**
	 * Index 0 goes through the inherited setter. Any index outside 0 to 3 matches no case and
	 * changes nothing.
	 */
	public void enableScheduleOn(int idx, boolean value) {
		switch (idx) {
			case 0: setSchedulePowerOn(value); break; 
			case 1: scheduledPowerOnEnabled2 = value; break; 
			case 2: scheduledPowerOnEnabled3 = value; break; 
			case 3: scheduledPowerOnEnabled4 = value; break; 
		}
	}
	
	public void enableScheduleOff(int idx, boolean value) {
		switch (idx) {
			case 0: setSchedulePowerOff(value); break; 
			case 1: scheduledPowerOffEnabled2 = value; break; 
			case 2: scheduledPowerOffEnabled3 = value; break; 
			case 3: scheduledPowerOffEnabled4 = value; break; 
		}
	}
	
	/**
	 * Unlike the setter, this default branch catches index 0 and every out-of-range index, so
	 * getScheduleOnEnableForIndex(7) reports slot 0's flag.
	 */
	public boolean getScheduleOnEnableForIndex(int idx) {
		boolean flag = false;
		switch (idx) {
			default: flag = isSchedulePowerOn(); break; 
			case 1: flag = scheduledPowerOnEnabled2; break; 
			case 2: flag = scheduledPowerOnEnabled3; break; 
			case 3: flag = scheduledPowerOnEnabled4; break; 
		}
		return flag;
	}
	
	public boolean getScheduleOffEnableForIndex(int idx) {
		boolean flag = false;
		switch (idx) {
			default: flag = isSchedulePowerOff(); break; 
			case 1: flag = scheduledPowerOffEnabled2; break; 
			case 2: flag = scheduledPowerOffEnabled3; break; 
			case 3: flag = scheduledPowerOffEnabled4; break; 
		}
		return flag;
	}
	
	/**
	 * Uses the same fallback: any index other than 1 to 3 reads slot 0's time from the base class.
	 */
	public int getScheduledOnHourForIndex(int idx) {
		int hour = 0;
		switch (idx) {
			default: hour = getScheduledOnHour(); break; 
			case 1: hour = scheduledOnHour2; break; 
			case 2: hour = scheduledOnHour3; break; 
			case 3: hour = scheduledOnHour4; break; 
		}
		return hour;
	}
	
	public int getScheduledOffHourForIndex(int idx) {
		int hour = 0;
		switch (idx) {
			default: hour = getScheduledOffHour(); break; 
			case 1: hour = scheduledOffHour2; break; 
			case 2: hour = scheduledOffHour3; break; 
			case 3: hour = scheduledOffHour4; break; 
		}
		return hour;
	}
	
	public int getScheduledOnMinuteForIndex(int idx) {
		int minute = 0;
		switch (idx) {
			default: minute = getScheduledOnMinute(); break; 
			case 1: minute = scheduledOnMinute2; break; 
			case 2: minute = scheduledOnMinute3; break; 
			case 3: minute = scheduledOnMinute4; break; 
		}
		return minute;
	}
	
	public int getScheduledOffMinuteForIndex(int idx) {
		int minute = 0;
		switch (idx) {
			default: minute = getScheduledOffMinute(); break; 
			case 1: minute = scheduledOffMinute2; break; 
			case 2: minute = scheduledOffMinute3; break; 
			case 3: minute = scheduledOffMinute4; break; 
		}
		return minute;
	}
	
	/**
	 * For indices 1 to 3 only hour and min are stored, and enabled and day are dropped. Only index
	 * 0, or an out-of-range index, passes all four to the inherited setter. The other slots'
	 * enable flags are set separately through enableScheduleOn.
	 */
	public void setScheduleOnInfoForIndex(int idx, boolean enabled, int day, int hour, int min) {
		switch (idx) {
			default: 
				this.setScheduledOnInfo(enabled, day, hour, min);
				break; 
			case 1: 
				scheduledOnHour2 = hour; scheduledOnMinute2 = min;
				break; 
			case 2:
				scheduledOnHour3 = hour; scheduledOnMinute3 = min;
				break; 
			case 3: 
				scheduledOnHour4 = hour; scheduledOnMinute4 = min;
				break; 
		}
	}
	
	public void setScheduleOffInfoForIndex(int idx, boolean enabled, int day, int hour, int min) {
		switch (idx) {
			default: 
				this.setScheduledOffInfo(enabled, day, hour, min);
				break; 
			case 1: 
				scheduledOffHour2 = hour; scheduledOffMinute2 = min;
				break; 
			case 2:
				scheduledOffHour3 = hour; scheduledOffMinute3 = min;
				break; 
			case 3: 
				scheduledOffHour4 = hour; scheduledOffMinute4 = min;
				break; 
		}
	}
	
	// --------------------------------------------------------------------------------------------------------------- /
	public byte[] composePairingCode() {
		// Builds an 18-byte frame with five fixed leading bytes and zeros after them. It reads no
		// bulb state, so every call returns a fresh array with the same content.
		byte[] dataPairingCode = new byte[18];
		for (int i=0; i < 18; i++) {
			dataPairingCode[i] = 0;
		}
		
	    dataPairingCode[0] = (byte)0x58;
		dataPairingCode[1] = (byte)0x12;
		dataPairingCode[2] = (byte)0x0b;
		dataPairingCode[3] = (byte)0x16;
		dataPairingCode[4] = (byte)0x21;
		
		return dataPairingCode;
	}
	
	/**
	 * Starts from a fixed 18-byte template holding the current weekday at byte 2 and the slot's
	 * hour and minute at bytes 12 and 13. For a null service or any non-Rainbow7 service, this
	 * template is returned unchanged. For example, hour 23 and minute 45 give bytes 23 and 45.
	 */
	public byte[] composeScheduleOnRawData(int idx) {
		byte[] dataScheduleOn = new byte[18];
		
		  int onD = getWeekDay(); 
		  int onH = getScheduledOnHourForIndex(idx); 
		  int onM = getScheduledOnMinuteForIndex(idx); 
		   
		  dataScheduleOn[0] = 0x58;
		  dataScheduleOn[1] = 0x04; 
		  dataScheduleOn[2] = (byte)onD; 
		  dataScheduleOn[3] = (byte)0x01; 
		  dataScheduleOn[4] = (byte)0x00; 
		  dataScheduleOn[5] = (byte)0x00; 
		  dataScheduleOn[6] = (byte)0xFF; 
		  dataScheduleOn[7] = (byte)0xFF; 
		  dataScheduleOn[8] = (byte)0xFF; 
		  dataScheduleOn[9] = (byte)0x00; 
		  dataScheduleOn[10] = (byte)0x00; 
		  dataScheduleOn[11] = (byte)0x00; 
		  dataScheduleOn[12] = (byte)onH; 
		  dataScheduleOn[13] = (byte)onM; 
		  dataScheduleOn[14] = (byte)0x00; 
		  dataScheduleOn[15] = (byte)0x07; 
		  dataScheduleOn[16] = (byte)0x07; 
		  dataScheduleOn[17] = (byte)0x07;
		
		// Only a Rainbow7 service overwrites template bytes with per-slot values.
		if (getDeviceNameService() != null) {
			if (getDeviceNameService() == GDAOService.Rainbow7) {
				 // Byte 1 identifies the slot: indices 0 to 3 give 0x04, 0x07, 0x08 and 0x09. An
				 // out-of-range index keeps the template's 0x04, while the getters below fall back
				 // to slot 0 data.
				 switch (idx) {
					case 0: dataScheduleOn[1] = 0x04;
						break;
					case 1: dataScheduleOn[1] = 0x07;
						break;
					case 2: dataScheduleOn[1] = 0x08;
						break;
					case 3: dataScheduleOn[1] = 0x09;
						break;
					default:
						break;
				 }
				 // Brightness is cut to its low eight bits, so 255 becomes 0xFF and 256 would
				 // become 0x00.
				 dataScheduleOn[4] = (byte)getScheduledOnBrightness(idx);
				 dataScheduleOn[5] = (byte)(getScheduleOnEnableForIndex(idx) ? 0x01 : 0x00);
				
				 // The colour is split into channel bytes with android.graphics.Color and its
				 // alpha is dropped. For example, 0xFF336699 gives 0x33, 0x66 and 0x99, and the
				 // default white gives three 0xFF bytes.
				 int color = getScheduledOnColor(idx);
				 dataScheduleOn[6] = (byte)Color.red(color);
				 dataScheduleOn[7] = (byte)Color.green(color);
				 dataScheduleOn[8] = (byte)Color.blue(color);
				 
				 // Only effects 1 and 2 change bytes 10, 11, 15 and 16; any other value keeps 0x07
				 // at bytes 15 and 16. The stored effect parameter is not read when the frame is
				 // built.
				 int effect = getScheduledOnEffect(idx);
				 if (effect == 0x01) {
					 dataScheduleOn[10] = 0x01;
					 dataScheduleOn[11] = 0x02;
					 dataScheduleOn[15] = (byte)0x00;
				 }
				 else if (effect == 0x02) {
					 dataScheduleOn[10] = 0x00;
					 dataScheduleOn[15] = (byte)0x01;
					 dataScheduleOn[16] = (byte)100;
				 }
				 // Byte 17 is cleared in every Rainbow7 frame, whatever the effect.
				 dataScheduleOn[17] = (byte)0x00;
			}
		}
		return dataScheduleOn;
	}
	
	/**
	 * Off frames share the on-frame layout but carry 0x00 at byte 3 and zero colour and brightness
	 * bytes. Only the slot byte and the enable byte at position 5 depend on the Rainbow7 check.
	 */
	public byte[] composeScheduleOffRawData(int idx) {
		byte[] dataScheduleOff = new byte[18];
		
		  int offD = getWeekDay(); 
		  int offH = getScheduledOffHourForIndex(idx);
		  int offM = getScheduledOffMinuteForIndex(idx);
		
		  dataScheduleOff[0] = 0x58;
		  dataScheduleOff[1] = 0x04;
		  dataScheduleOff[2] = (byte)offD; 
		  dataScheduleOff[3] = (byte)0x00; 
		  dataScheduleOff[4] = (byte)0x00; 
		  dataScheduleOff[5] = (byte)0x00; 
		  dataScheduleOff[6] = (byte)0x00; 
		  dataScheduleOff[7] = (byte)0x00; 
		  dataScheduleOff[8] = (byte)0x00; 
		  dataScheduleOff[9] = (byte)0x00;
		  dataScheduleOff[10] = (byte)0x00; 
		  dataScheduleOff[11] = (byte)0x00; 
		  dataScheduleOff[12] = (byte)offH; 
		  dataScheduleOff[13] = (byte)offM; 
		  dataScheduleOff[14] = (byte)0x00; 
		  dataScheduleOff[15] = (byte)0x07; 
		  dataScheduleOff[16] = (byte)0x07; 
		  dataScheduleOff[17] = (byte)0x07;
		
		if (getDeviceNameService() != null) {
			 if (getDeviceNameService() == GDAOService.Rainbow7) {
				 switch (idx) {
					case 0: dataScheduleOff[1] = 0x04; break;
					case 1: dataScheduleOff[1] = 0x07; break;
					case 2: dataScheduleOff[1] = 0x08; break;
					case 3: dataScheduleOff[1] = 0x09; break;
					default: break;
				 }
				
				 dataScheduleOff[5] = (byte)(getScheduleOffEnableForIndex(idx) ? 0x01 : 0x00);
			 }
		}
		
		return dataScheduleOff;
	}
	
	/**
	 * Returns the stored array itself, so a caller that edits it changes the bulb's schedule.
	 * Index 0 and any out-of-range index read the inherited array.
	 */
	public int[] getScheduleOnRepeatDays(int idx) {
		int[] days = null;
		switch (idx) {
			default: days = getScheduleOnChekced(); break;
			case 1: days = scheduleOnRepeatDays2; break; 
			case 2: days = scheduleOnRepeatDays3; break; 
			case 3: days = scheduleOnRepeatDays4; break; 
		}
		return days;
	}
	
	public int[] getScheduleOffRepeatDays(int idx) {
		int[] days = null;
		switch (idx) {
			default: days = getScheduleOffChecked(); break;
			case 1: days = scheduleOffRepeatDays2; break; 
			case 2: days = scheduleOffRepeatDays3; break; 
			case 3: days = scheduleOffRepeatDays4; break; 
		}
		return days;
	}
	
	/**
	 * Stores the given reference without copying; a null array is accepted and later returned by
	 * the getter. Index 0 and any out-of-range index overwrite the inherited field.
	 */
	public void setScheduleOnRepeatDays(int idx, int[] datas) {
		switch (idx) {
			default: scheduleOnChekced = datas; break;
			case 1: scheduleOnRepeatDays2 = datas; break; 
			case 2: scheduleOnRepeatDays3 = datas; break; 
			case 3: scheduleOnRepeatDays4 = datas; break; 
		}
	}
	
	public void setScheduleOffRepeatDays(int idx, int[] datas) {
		switch (idx) {
			default: scheduleOffChecked = datas; break;
			case 1: scheduleOffRepeatDays2 = datas; break; 
			case 2: scheduleOffRepeatDays3 = datas; break; 
			case 3: scheduleOffRepeatDays4 = datas; break; 
		}
	}
	
	// RESET
	public byte[] getResetScheduleCommand(boolean isOn, int idx) {
		// A null service leaves all 18 bytes zero. A Rainbow7 service gets a header, a slot byte
		// and an on/off marker, with the remaining bytes zero. Any other service replaces the
		// array with the inherited getDataScheduleClear result, which is built without idx.
		byte[] dataScheduleOn = new byte[18];
		for (int i=0; i < 18; i++) {
			dataScheduleOn[i] = 0;
		}
		
		if (getDeviceNameService() != null) {
			 if (getDeviceNameService() == GDAOService.Rainbow7) {
				  dataScheduleOn[0] = (byte)0x58; // HEADER
				  switch (idx) {
					case 0: dataScheduleOn[1] = (byte)0x04; break;
					case 1: dataScheduleOn[1] = (byte)0x07; break;
					case 2: dataScheduleOn[1] = (byte)0x08; break;
					case 3: dataScheduleOn[1] = (byte)0x09; break;
					default: break;
				 }
				  dataScheduleOn[2] = (byte)0x00; // RESET (ALL)
				  dataScheduleOn[3] = (byte)(isOn ? 0x01 : 0x00); // RESET (ON/OFF)
				  dataScheduleOn[5] = (byte)0x00; // ENABLE
			 }
			 else {
				dataScheduleOn = this.getDataScheduleClear(isOn);
			 }
		}
		
		return dataScheduleOn;
	}
	
	// ====================================================================================================================== //
	public void setScheduledOnBrightness(int idx, int value) {
		switch (idx) {
			case 0: scheduledOnBrightness1 = value; break; 
			case 1: scheduledOnBrightness2 = value; break; 
			case 2: scheduledOnBrightness3 = value; break; 
			case 3: scheduledOnBrightness4 = value; break; 
		}
	}
	
	public int getScheduledOnBrightness(int idx) {
		int brightness = scheduledOnBrightness1;
		switch (idx) {
			case 0: brightness = scheduledOnBrightness1; break; 
			case 1: brightness = scheduledOnBrightness2; break; 
			case 2: brightness = scheduledOnBrightness3; break; 
			case 3: brightness = scheduledOnBrightness4; break; 
		}
		return brightness;
	}
	
	public void setScheduledOnColor(int idx, int value) {
		switch (idx) {
			case 0: scheduledOnColor1 = value; break; 
			case 1: scheduledOnColor2 = value; break; 
			case 2: scheduledOnColor3 = value; break; 
			case 3: scheduledOnColor4 = value; break; 
		}
	}
	
	public int getScheduledOnColor(int idx) {
		int color = scheduledOnColor1;
		switch (idx) {
			case 0: color = scheduledOnColor1; break; 
			case 1: color = scheduledOnColor2; break; 
			case 2: color = scheduledOnColor3; break; 
			case 3: color = scheduledOnColor4; break; 
		}
		return color;
	}
	
	/**
	 * effect is the effect id used when building the frame; effectParam is kept per slot as its
	 * parameter.
	 */
	public void setScheduledOnEffect(int idx, int effect, int effectParam) {
		// The effect and its parameter are written together, so a later call replaces both. An
		// index outside 0 to 3 stores nothing.
		switch (idx) {
			case 0: 
				scheduledOnEffect1 = effect;
				scheduledOnEffectParam1 = effectParam;
				break; 
			case 1:
				scheduledOnEffect2 = effect;
				scheduledOnEffectParam2 = effectParam;
				break; 
			case 2:
				scheduledOnEffect3 = effect;
				scheduledOnEffectParam3 = effectParam;
				break; 
			case 3:
				scheduledOnEffect4 = effect;
				scheduledOnEffectParam4 = effectParam;
				break; 
		}
	}
	
	public int getScheduledOnEffect(int idx) {
		int effect = scheduledOnEffect1;
		switch (idx) {
			case 0: effect = scheduledOnEffect1; break; 
			case 1: effect = scheduledOnEffect2; break; 
			case 2: effect = scheduledOnEffect3; break; 
			case 3: effect = scheduledOnEffect4; break; 
		}
		return effect;
	}
	
	/**
	 * Reads the parameter kept by setScheduledOnEffect and falls back to slot 0's parameter for an
	 * out-of-range index.
	 */
	public int getScheduledOnEffectParam(int idx) {
		int effectParam = scheduledOnEffectParam1;
		switch (idx) {
			case 0: effectParam = scheduledOnEffectParam1; break; 
			case 1: effectParam = scheduledOnEffectParam2; break; 
			case 2: effectParam = scheduledOnEffectParam3; break; 
			case 3: effectParam = scheduledOnEffectParam4; break; 
		}
		return effectParam;
	}
	
}
