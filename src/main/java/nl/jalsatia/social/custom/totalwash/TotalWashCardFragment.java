/*
 * Shows a wash card balance and card number fetched from the server each time the fragment
 * resumes, plus a button that opens the login screen. onCreateView inflates the layout, stores the
 * amount and message views and the message view's original colours in fields, and wires the
 * button. onResume then calls updateData, whose request callback writes into those fields, so
 * onCreateView must have set them before the first response arrives.
 */
package nl.jalsatia.social.custom.totalwash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import nl.jalsatia.social.R;
import nl.jalsatia.social.helper.L;
import nl.jalsatia.social.main.BasePortraitActivity;
import nl.jalsatia.social.main.ThemeHelper;
import nl.jalsatia.social.network.RequestDataHandler;
import nl.jalsatia.social.network.RequestJsonAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalWashCardFragment extends SherlockFragment {

	private TextView amountTextView;
	private TextView messageTextView;
	/**
	 * Original message colours from the layout, reapplied whenever the card number or the fallback
	 * text is shown.
	 */
	private ColorStateList defaultTextColors;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// Inflated without a parent, so the container's layout params are not applied to the root
    	// view.
    	View view = inflater.inflate(R.layout.totalwashcard_fragment_layout, null);
    	
    	this.amountTextView = (TextView)view.findViewById(R.id.textViewAmount);
    	this.messageTextView = (TextView)view.findViewById(R.id.textViewMessage);
    	this.defaultTextColors = this.messageTextView.getTextColors();
        // login button opens the login activity
        final Button loginButton = (Button)view.findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener
        ( 
                	new View.OnClickListener() 
                	{
                		@Override
                		public void onClick(View v) 
                		{
		                	Intent i = new Intent(getActivity(), BasePortraitActivity.class);
		                	// BasePortraitActivity is started with the "activity" extra set to
		                	// "login"; a change to this key or value must match what that activity
		                	// reads.
		                	i.putExtra("activity", "login");
		                	startActivity(i);                		
                		}
                	}
        ); 
	    return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back from the login screen requests the balance again.
		updateData();
		ThemeHelper.styleBackground(getActivity(), getView());
		super.onResume();
	}
	

    private void updateData() {
        RequestJsonAsyncTask requestTask = new RequestJsonAsyncTask(new RequestDataHandler() {
        	
        	@Override
        	@SuppressLint("NewApi")
        	public void update(Object data) {
        		try {
	        		if (data != null) {
	            		// The cast relies on the request task delivering a JSONObject to update.
	            		JSONObject response = (JSONObject)data;
	            		L.d(response);
	            		if (response.has("amount")) {
		                    // The amount arrives in cents: 1234 divided by 100.0 and formatted
		                    // with %.02f gives 12.34. String.format uses the device's default
		                    // locale, so a Dutch locale shows 12,34, while the fallback texts
		                    // below always use a dot.
		                    long amountCents = response.getLong("amount");
		                    amountTextView.setText("U heeft \u20ac " + String.format("%.02f", amountCents / 100.0));
			            	String errorMessage = null;
			            	if (errorMessage != null) {
		                        messageTextView.setText(errorMessage);
		                        messageTextView.setTextColor(Color.RED);
		                    }
		                    else {
		                    	// isNull is true both when "card" is missing and when it is JSON
		                    	// null, so in either case the fallback text is kept.
		                    	String cardnumber = "Niet bekend";
		                    	if (!response.isNull("card"))
		                    		cardnumber = response.getString("card");
			                    messageTextView.setText("Waspas: " + cardnumber);
		                        messageTextView.setTextColor(defaultTextColors);
		                    }
                		} else {
                            // A response without "amount" gets the same zero balance and unknown
                            // card as a null response.
                            amountTextView.setText("U heeft \u20ac 0.00");
	                        messageTextView.setText("Waspas: Niet bekend");
	                        messageTextView.setTextColor(defaultTextColors);
	            		}
	        		} else {
                        amountTextView.setText("U heeft \u20ac 0.00");
                        messageTextView.setText("Waspas: Niet bekend");
                        messageTextView.setTextColor(defaultTextColors);
	        		}
                } catch (JSONException e) {
                    // A malformed field, such as a non-numeric amount, ends up here, and both
                    // views keep whatever text they showed before.
                    L.e("Request washcard error", "Loyalty");
                }
        	}
        }, getActivity(), true, true);
    	requestTask.setRequest("servlet/api/totalwash?action=get");
        requestTask.execute();		
	}	

}
