/*
 * Shows a color-picker view and a brightness seek bar in an alert dialog, then hands the chosen
 * color, brightness and a caller-supplied request number back to the host activity. The host sets
 * the starting values through the setters before the dialog is shown. onCreateDialog first
 * restores any saved values, then inflates the layout, registers this fragment as listener of both
 * views and pushes the values into them. Picker clicks and seek bar moves only update the fields
 * and the preview swatch. OK reports the fields as they stand and Cancel only notifies. onAttach
 * requires the host activity to implement the listener interface.
 */
package com.dradador.somorio.rainbow7;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.dradador.somorio.colorpicker.ColorPicker;
import com.dradador.somorio.rainbow7.util.LOG;

public class ColorPickerDialogFrgment extends DialogFragment implements ColorPicker.OnClickColorPicker, SeekBar.OnSeekBarChangeListener{
	
	
	/**
	 * Callback the host activity must implement; the positive call carries the current field
	 * values, and requestID is whatever was given to setUserInfo.
	 */
	public interface ColorPickerDialogListener{
		public void onColorPickerDialogPositiveClick(DialogFragment dialog, int selectedColor, int selectBrightness, int requestID);
		public void onColorPickerDialogNegativeClick(DialogFragment dialog);

    }
    /**
     * Assigned in onAttach; both button handlers call it without a null check.
     */
    ColorPickerDialogListener mListener;
      
    ColorPicker _theColorPicker =  null;
    SeekBar _theBrightnessSeekBar = null;
    View _theContentView;   
    
    /**
     * These defaults, or the values from the setters, are copied into the views only in
     * onCreateDialog. They are kept in the saved state, so a dialog the system recreates (after a
     * rotation) still answers for the same request.
     */
    int _selectedColor = Color.WHITE;
    /**
     * 0xff is 255, the full value of one 8-bit channel.
     */
    int _selectedBrightness = 0xff;
    /**
     * Not read by the dialog itself, only echoed back as requestID so the host can tell which
     * request the answer belongs to.
     */
    int _userInfo = 0;
    
    
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The current field value is the default for each key, so a missing key keeps the setter
        // or initial value.
        if (savedInstanceState != null) {
            _selectedColor = savedInstanceState.getInt("selectedColor", _selectedColor);
            _selectedBrightness = savedInstanceState.getInt("selectedBrightness", _selectedBrightness);
            _userInfo = savedInstanceState.getInt("userInfo", _userInfo);
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        _theContentView = inflater.inflate(R.layout.dialog_colorpicker, null);
        
        _theColorPicker = _theContentView.findViewById(R.id.colorPicker); 
        _theColorPicker.setOnClickColorPicker(this);  
        // Both the picker and the swatch start from the same color, so the preview matches before
        // any click.
        _theColorPicker.setColor( _selectedColor );
        
        View colorView = _theContentView.findViewById(R.id.view_selected_color);
        colorView.setBackgroundColor(_selectedColor);
        
        _theBrightnessSeekBar = _theContentView.findViewById(R.id.brightness_seek_bar);
        _theBrightnessSeekBar.setOnSeekBarChangeListener(this);
        _theBrightnessSeekBar.setProgress(_selectedBrightness);
        
        builder.setView(_theContentView)
        		.setTitle(R.string.ColorPickerTitle)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   // AlertDialog dismisses itself after this handler, so the listener does not
                   // need to close the dialog.
                   public void onClick(DialogInterface dialog, int id) {
                       // Send the positive button event back to the host activity  
                	   mListener.onColorPickerDialogPositiveClick( ColorPickerDialogFrgment.this, _selectedColor, _selectedBrightness, _userInfo);
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // cancel
                   public void onClick(DialogInterface dialog, int id) {
                	   mListener.onColorPickerDialogNegativeClick(ColorPickerDialogFrgment.this);
                   }
               }); 
        return builder.create();
    }	
	
	
	
	/**
	 * A host that is not a ColorPickerDialogListener fails here, at attach time, instead of later
	 * when a button is pressed.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ColorPickerDialogListener so we can send events to the host
        	mListener = (ColorPickerDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }	
	
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names must match those read back in onCreateDialog.
        outState.putInt("selectedColor", _selectedColor);
        outState.putInt("selectedBrightness", _selectedBrightness);
        outState.putInt("userInfo", _userInfo);
    }

    /**
     * The views copy these values only once, in onCreateDialog; calling a setter later changes
     * what OK reports but not what the dialog shows.
     */
    public void setColor( int color ){ _selectedColor = color;  }
    public void setBrightness( int brightness ){_selectedBrightness = brightness;}
    public void setUserInfo( int userInfo ){_userInfo = userInfo;}
       

	@Override
	public void OnClickColor(View view) {
		// Other views are ignored; the swatch is found again through _theContentView, which
		// onCreateDialog sets.
		if( view instanceof ColorPicker ){
			_selectedColor = ((ColorPicker)view).getColor();
			
	        View colorView = _theContentView.findViewById(R.id.view_selected_color);
	        colorView.setBackgroundColor( _selectedColor );
		}	
	}




	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so changes made in code also update the reported brightness.
		_selectedBrightness = progress;
		
		LOG.log(getClass(),"seekBar:"+progress);
	}




	/**
	 * Required by SeekBar.OnSeekBarChangeListener; the value is taken in onProgressChanged
	 * instead.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}




	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
