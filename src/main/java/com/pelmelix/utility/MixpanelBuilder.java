package com.pelmelix.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gate for analytics calls: every track overload sends only when the Mixpanel instance exists and
 * both the opt-in and tracking flags are true.
 */
public class MixpanelBuilder
{
	public static final String PREFS_NAME = "MIXPANEL";
	
	//Singleton instance
	private static MixpanelBuilder _instance = null;
	
	/**
	 * Both flags start false, so nothing is tracked until each is set true explicitly.
	 */
	private boolean optInToMixpanel = false;
	private boolean allowTrackingEvents = false;
	
	private MixpanelAPI mixpanel;
	
	//Indicates whether the current user session is considered a new user session.
	public static boolean isSessionANewUser = false;
	
	/**
	 * Singleton constructor. Throws if an instance has already been created.
	 * 
	 * @throws Exception
	 */
	public MixpanelBuilder() throws Exception
	{
		// A second direct construction throws, so callers should go through getInstance rather
		// than new.
		if(_instance != null){
			throw new Exception("This is a singleton.  Only one instance should be created.");
		}
		
		// Registering here lets getInstance return this object even when the constructor was
		// called directly.
		_instance = this;
		
		mixpanel = null;
	}
	
	/**
	 * Return an instance of MixpanelBuilder.  If one does not exist, it creates it.
	 */
	public static MixpanelBuilder getInstance()
	{
		// The check and assignment are not synchronized, so the single-instance rule relies on
		// callers from one thread.
		if(_instance == null)
		{
			try
			{
				_instance = new MixpanelBuilder();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return _instance;
	}
	
	/**
	 * Must run before flush, and before tracking has any effect; until then mixpanel stays null.
	 */
	public void initializeMixpanelBuilder(Context context, String projToken)
	{
		mixpanel = MixpanelAPI.getInstance(context, projToken);
	}
	
	/**
	 * Defines whether the user has optned-in for Mixpanel data collection.
	 * 
	 * @param flag - TRUE - Yes, the user opted in for Mixpanel data collection.
	 * 
	 */
	public void optInToMixpanel(boolean flag)
	{
		optInToMixpanel = flag;
	}
	
	/**
	 * Defines whether the user allows sending of tracking information.
	 * 
	 * @param flag - TRUE - Yes, allow tracking events to be sent to Mixpanel.
	 * 
	 */
	public void allowTrackingEvents(boolean flag)
	{
		allowTrackingEvents = flag;
	}
	
	/**
	 * Return a reference to the instantiated mixpanel instance.  
	 * 
	 * @return A reference to the instantiated Mixpanel object.
	 */
	public MixpanelAPI getMixpanelAPI()
	{
		return mixpanel;
	}
	
	/**
	 * Process and send the data pool to the Mixpanel servers.
	 */
	public void flush()
	{
		// Unlike track, this does not check for null and fails if initializeMixpanelBuilder was
		// never called.
		mixpanel.flush();
	}
	
	/**
	 * Add a tag to the data pool.  Tracking an event (tag) with no arguments.
	 * 
	 * @param tag - An event that will be processed and sent to Mixpanel servers.
	 */
	public void track(String tag)
	{
		if(mixpanel != null && optInToMixpanel && allowTrackingEvents)
		{
			mixpanel.track(tag);
		}
	}
	
	/**
	 * Add a tag to the data pool.  Tracking an event (tag) with a single argument.
	 * 
	 * @param tag - An event that will be processed and sent to Mixpanel servers
	 * 
	 * @param argType - Argument that will passed as a parameter to the event
	 * 
	 * @param arg - Argument that will passed as a parameter to the above event.
	 */
	public void track(String tag, String argType, String arg)
	{
		if(mixpanel != null && optInToMixpanel && allowTrackingEvents)
		{
			JSONObject props = new JSONObject();
			// A failed put is only logged; the event is still sent with whatever properties were
			// added.
			try {
				props.put(argType, arg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			mixpanel.track(tag, props);
		}
	}
	
	/**
	 * Add a tag to the data pool.  Tracking an event (tag) with a set of two arguments.
	 * 
	 * @param tag - An event that will be processed and sent to Mixpanel servers
	 * 
	 * @param argType1 - Argument that will passed as a parameter to the event
	 * 
	 * @param arg1 - Argument that will passed as a parameter to the above event
	 * 
	 * @param argType2 - Argument that will passed as a parameter to the event
	 * 
	 * @param arg2 - Argument that will passed as a parameter to the above event.
	 */
	public void track(String tag, String argType1, String arg1, String argType2, String arg2)
	{
		if(mixpanel != null && optInToMixpanel && allowTrackingEvents)
		{
			JSONObject props = new JSONObject();
			try {
				// If both keys are equal, the second put overwrites the first value.
				props.put(argType1, arg1);
				props.put(argType2, arg2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			mixpanel.track(tag, props);
		}
	}
	
	/**
	 * Add a tag to the data pool.  Tracking an event (tag) with a set of three arguments.
	 * 
	 * @param tag - An event that will be processed and sent to Mixpanel servers
	 * 
	 * @param argType1 - Argument that will passed as a parameter to the event
	 * 
	 * @param arg1 - Argument that will passed as a parameter to the above event
	 * 
	 * @param argType2 - Argument that will passed as a parameter to the event
	 * 
	 * @param arg2 - Argument that will passed as a parameter to the above event
	 * 
	 * @param argType3 - Argument that will passed as a parameter to the event
	 * 
	 * @param arg3 - Argument that will passed as a parameter to the above event.
	 */
	public void track(String tag, String argType1, String arg1, String argType2, String arg2, String argType3, String arg3)
	{
		if(mixpanel != null && optInToMixpanel && allowTrackingEvents)
		{
			JSONObject props = new JSONObject();
			try {
				props.put(argType1, arg1);
				props.put(argType2, arg2);
				props.put(argType3, arg3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			mixpanel.track(tag, props);
		}
	}
	
	/**
	 * Add a tag to the data pool.  Tracking an event (tag) with a set of x arguments.
	 * 
	 * @param tag - An event that will be processed and sent to Mixpanel servers
	 * 
	 * @param argTypes - An array storing all argument types (represented as Strings)
	 * 
	 * @param args - An array storing all the arguments in string format.  
	 * The index of each argument in args array is equivalent to its argument type's index
	 * in the argTypes array.  In other words, the argument at args[2] will correspond
	 * to the argument type at argTypes[2], etc.
	 * 
	 */
	public void track(String tag, String[] argTypes, String[] args)
	{
		// Arrays of unequal length drop the event silently; a null array throws here instead.
		if(mixpanel != null && optInToMixpanel && allowTrackingEvents && (argTypes.length == args.length))
		{
			JSONObject props = new JSONObject();
			try 
			{
				// Pairs are matched by index, so argTypes [a, b] with args [1, 2] yield {a:1,
				// b:2}.
				for(int i=0; i<argTypes.length; ++i)
				{
					props.put(argTypes[i], args[i]);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			mixpanel.track(tag, props);
		}
	}
	
	/** 
	 * Determines if the current user is considered a new user for the sake of data collection.
	 * 
	 */
	public boolean isNewUser(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With no stored value the user counts as new, so a fresh install returns true.
		return settings.getBoolean("new_user", true);
	}
	
	/**
	 * Stores the new user status of the current user.
	 */
	public void setNewUser(Context context, boolean flag)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	        
	    editor.putBoolean("new_user", flag);
	    // commit writes synchronously, so the value is persisted before this method returns.
	    editor.commit();
	      
	}
}
