/*
 * Date dialog that opens on the date shown in a TextView, parsed as yyyy-MM-dd, or else on today.
 * It writes the picked date back to that TextView in the same format.
 */
package cn.ixritia.mmi.facade608.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.facade608.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	/**
	 * The same pattern parses and formats, so a date written back reads back unchanged.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	private String mDate;
	private TextView mTextView;
	
	/**
	 * Used when the framework recreates the fragment; such an instance has no TextView and no
	 * starting date.
	 */
	public DatePickerFragment()
	{
	}
	
	public DatePickerFragment(TextView textView)
	{
		mTextView = textView;
		mDate = textView!=null?textView.getText().toString():null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// 使用当前时间做默认值
		Calendar c = Calendar.getInstance();
		// 设置初始显示
		if (mDate!=null && !"".equals(mDate))
		{
			try
			{
				// On a parse error the calendar stays at today and a toast reports the error.
				c.setTime(sdf.parse(mDate));
			}
			catch (ParseException e)
			{
				Toast.makeText(getActivity(), R.string.error_sdf_parse, Toast.LENGTH_SHORT).show();
			}
		}
		
		final int year = c.get(Calendar.YEAR);
		// Calendar months are 0-based, the same as DatePickerDialog takes and returns.
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		
		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}
	
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar newDate = Calendar.getInstance();
		// newDate keeps the current time of day; only the yyyy-MM-dd part is formatted.
		newDate.set(year, month, day);
		// mDate is updated even when there is no TextView to show it.
		mDate = sdf.format(newDate.getTime());
		if (mTextView != null) // 系统重建后不再持有日期栏
			mTextView.setText(mDate);
	}
}
