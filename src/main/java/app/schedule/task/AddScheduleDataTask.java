/*
 * Creates a schedule on the server in the background and, back on the UI thread, adds it to the
 * shared ScheduleManager and opens its profile. doInBackground needs the auth and device-id
 * headers and an active network before it calls sendScheduleRequest. That method POSTs a JSON body
 * holding the name, maps the HTTP status to a ResultCode, and on 200 fills the AddScheduleResult's
 * hash via parseScheduleHash. onPostExecute reads that result, updates fragment.schedules and each
 * registered SchedulesFragment listener. An EOFException makes sendScheduleRequest call itself
 * with the next attempt number until maxRetries is reached.
 */
package app.schedule.task;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.widget.Toast;

import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import app.ids.AnimRes;
import app.ids.BoolIds;
import app.ids.Integers;
import app.ids.StringResources;
import app.net.ResultCode;
import app.schedule.ScheduleGroup;
import app.schedule.ScheduleManager;
import app.schedule.ui.SchedulesFragment;
import app.schedule.ui.adapter.ProfileAdapter;
import app.log.AppLogger;

public class AddScheduleDataTask extends AsyncTask<Void, Void, AddScheduleResult> {
	
	public ScheduleManager fragment;
	public Context context;
	/**
	 * Read once in the constructor; attempts 0 through maxRetries are allowed, so a value of 2
	 * permits up to three POSTs, and a negative value yields EDIT_FAILURE without connecting.
	 */
	public int maxRetries;
	public Resources resources;
	public String scheduleName;
	
	public AddScheduleDataTask(ScheduleManager fragment, String scheduleName) {
		this.fragment = fragment;
		this.scheduleName = scheduleName;
		// fragment.context must already be set, because resources and maxRetries are read from it
		// here on the thread that creates the task.
		this.context = fragment.context;
		this.resources = context.getResources();
		this.maxRetries = resources.getInteger(Integers.MAX_CONNECTION_RETRIES);
	}
	
	@Override
	public AddScheduleResult doInBackground(Void... params) {		
		String authHeader = AppLogger.getAuthHeader(context);
		String deviceIDHeader = AppLogger.getDeviceId(context);
		ResultCode responseCode = null;
		
		//Result holder for the new schedule
		AddScheduleResult addScheduleResult = new AddScheduleResult(scheduleName);
		
		// If either header is missing, no request is made and the result is AUTH_FAILURE, which
		// onPostExecute handles by cancelling the manager's tasks.
		if ((authHeader != null) && (deviceIDHeader != null)) {
			//Check whether user is connected to the network
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			
			if (isConnected) {
				responseCode = sendScheduleRequest(authHeader, deviceIDHeader, addScheduleResult, 0);
			} 
			else {
				responseCode = ResultCode.NETWORK_FAILURE;
			}
		}
		else {
			responseCode = ResultCode.AUTH_FAILURE;
		}
		// The code is stored on the same object whose scheduleHash sendScheduleRequest filled, so
		// onPostExecute reads both from one place.
		addScheduleResult.setResponseCode(responseCode);
		
		return addScheduleResult;
	}
	
	@Override
	public void onPostExecute(AddScheduleResult result) {
		// All UI work is skipped if the task was cancelled or the manager is not ready, including
		// the error toast.
		if (!isCancelled() && fragment.ready) {
			ResultCode responseCode = result.getResponseCode();
		    
			switch (responseCode) {
				case SUCCESS:
					// scheduleHash is set only on HTTP 200 and can still be null if the body
					// lacked the hash field or held JSON null there.
					fragment.schedules.add(new ScheduleGroup(result.scheduleHash, result.scheduleName2));
					fragment.notifyGroups();
	
					break;
					
				case AUTH_FAILURE:
				case UPGRADE_REQUIRED: 
					 fragment.cancelTasks();
					 fragment.callback.notifyMediaChanged();
					break;
					
				default:
					break;
			}
			
			for (SchedulesFragment listener : fragment.changeListeners) {
				listener.refreshViews();
			    
				if (responseCode == ResultCode.SUCCESS) {
					//Open newly created profile
					Intent intent = new Intent(listener.requireActivity(), ScheduleProfileActivity.class);
					String key = listener.getResources().getString(StringResources.key_schedule_hash);
					ProfileAdapter profileAdapter = listener.adapter;
					// The intent takes the hash of the adapter's last profile, not
					// result.scheduleHash, so it opens whichever profile the refreshed adapter
					// lists last.
					String value = profileAdapter.getProfile(profileAdapter.getCount()-1).hash;
					intent.putExtra(key, value);

					listener.startActivity(intent);
					listener.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
				}
				else {
					// Every non-success code, LIMIT_REACHED included, shows a toast once per
					// listener.
					Toast.makeText(listener.requireActivity(), responseCode.toLocalizedString(listener.requireActivity()), Toast.LENGTH_LONG).show();
				}
		    }
		}
	}
	
	/**
	 * Makes one POST attempt and returns its ResultCode; attempt counts earlier tries. Besides
	 * codes, it returns null when the JSON body cannot be built or the task was cancelled after
	 * sending. The only data it writes into accountResult is scheduleHash.
	 */
	public final ResultCode sendScheduleRequest(String authHeader, String deviceIDHeader, AddScheduleResult accountResult, int attempt) {  
		ResultCode responseCode = ResultCode.NULL;
		
		if (attempt <= maxRetries) {
			HttpURLConnection connection = null;
			OutputStream outputStream = null;
			InputStream inputStream = null;

			try {
				byte[] postData = null;
				
				String jsonString;
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject();
					String key = resources.getString(StringResources.json_field_schedule_name);
					jsonObject.put(key, scheduleName);
					jsonString = jsonObject.toString();
				}
				catch (org.json.JSONException jsonException) {
					Log.i("AddScheduleDataTask", jsonException.toString());
					// Returns null rather than a ResultCode, and doInBackground stores that value
					// as is.
					return null;
				}
				catch (Resources.NotFoundException rnfException) {
					Log.i("AddScheduleDataTask", rnfException.toString());
					return null;
				}
				
				if (jsonString != null) {
					postData = jsonString.getBytes();	
				}
				
				if (postData != null) {
					URL url = new URL(String.format(resources.getString(StringResources.api_url_schedules),
								resources.getString(StringResources.api_url_host_name))); 
					
					// A plain http URL is refused with INSECURE_CONNECTION before any connection
					// is opened unless the ALLOW_INSECURE_CONNECTION flag is true.
					if ((url.getProtocol().equalsIgnoreCase("http")) && 
							!context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION)) {
						responseCode = ResultCode.INSECURE_CONNECTION;
						return responseCode;
					}
					
					if (context.getResources().getBoolean(BoolIds.ALLOW_INSECURE_CONNECTION) && 
							url.getProtocol().equalsIgnoreCase("https")) {
						 //Insecure mode: host names are checked by the platform's default verifier
						 HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
						 connection = (HttpsURLConnection) url.openConnection();
						 ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
					} 
					else {
						connection = (HttpURLConnection) url.openConnection();
					}
				
					connection.setReadTimeout(context.getResources().getInteger(Integers.GENERAL_READ_TIMEOUT));
					
					// On retries the request asks for the connection to be closed after the
					// response instead of being kept for reuse.
					if (attempt > 0) {
						connection.setRequestProperty("Connection", "close");
					}
		            
		            //Configure the timeout settings
		            connection.setConnectTimeout(15000);
		            
		            connection.setDoOutput(true);
		            connection.setRequestMethod("POST");
		            // The declared length is the byte count from getBytes(), which uses the
		            // platform default charset, so exactly these bytes must be written.
		            connection.setFixedLengthStreamingMode(postData.length);
		            connection.addRequestProperty("Authorization", authHeader);
		            connection.addRequestProperty("X-Device-ID", deviceIDHeader);
		            
		            //Send the data to the content server
		            connection.connect();
		            
		            // Write the data to the content server using a buffered
		            // output stream
		            outputStream = new BufferedOutputStream(connection.getOutputStream());
	                outputStream.write(postData);
	                outputStream.flush();
	                outputStream.close();
		            // Nulled after closing so neither the EOF handler nor finally closes it again.
		            outputStream = null;
		            
		            // When cancelled, the body has already been written and flushed, but the
		            // response is never read and null is returned.
		            if (!isCancelled()) { 
		            	//Check the HTTP response code to determine the result
		            	int httpResponseCode = connection.getResponseCode();
		            	
		            	//Only a successful response has a readable body with the schedule hash
		            	if (httpResponseCode == HttpURLConnection.HTTP_OK) {
					        inputStream = connection.getInputStream();
					        // A ParseException here falls to the generic catch and gives FAILURE
					        // even though the status was 200; an EOFException while reading
					        // triggers a fresh POST.
					        accountResult.scheduleHash = parseScheduleHash(inputStream);
					        
					        inputStream.close();
					        inputStream = null;
		            	}
				        
				        connection.disconnect();
				        connection = null;
				        
		                // For example, 403 maps to LIMIT_REACHED, 426 to UPGRADE_REQUIRED, 401 to
		                // AUTH_FAILURE, and 500 or any other status to FAILURE.
		                switch (httpResponseCode) {
							case HttpURLConnection.HTTP_OK:
								responseCode = ResultCode.SUCCESS;
								break;
								
							case HttpURLConnection.HTTP_FORBIDDEN:
								responseCode = ResultCode.LIMIT_REACHED;
								break;
				           
				            case 426:
				            	responseCode = ResultCode.UPGRADE_REQUIRED;
				            	break;
				              
				            case HttpURLConnection.HTTP_UNAUTHORIZED:
				            	responseCode = ResultCode.AUTH_FAILURE;
				            	break;
				            	
				            default:
				            	responseCode = ResultCode.FAILURE;
			                    break;
				        }
		            }
		            else {
		            	connection.disconnect();
						connection = null;
						return null;
		            }
				}
				else {
					responseCode = ResultCode.EDIT_FAILURE;
				}
			} 
			catch (EOFException ex) {
				// An EOF while connecting, writing or reading closes what is open and retries with
				// attempt + 1; with maxRetries 2, an EOF on attempt 2 ends in FAILURE.
				AppLogger.log(context, "AddScheduleDataTask", ex.toString());
				
				if (attempt < maxRetries) {
					if (inputStream != null) {
						try {
							inputStream.close();
						    inputStream = null;
						}
						catch (IOException ioException) {
							AppLogger.log(context, "AddScheduleDataTask", ioException.toString());
						}
					}

					if (outputStream != null) {
						try {
							outputStream.close();
						    outputStream = null;
						}
						catch (IOException ioException) {
							AppLogger.log(context, "AddScheduleDataTask", ioException.toString());
						}
					}
				    
					if (connection != null) {
						connection.disconnect();
						connection = null;
					}
				    
					// The recursive result is returned directly; the finally below still runs for
					// this attempt but finds everything already closed and nulled.
					return sendScheduleRequest(authHeader, deviceIDHeader, accountResult, (attempt + 1));
				}
				else {			
					responseCode = ResultCode.FAILURE;
				}
			} 
			catch (Exception ex) {
				AppLogger.log(context, "AddScheduleDataTask", ex.toString());
			    responseCode = ResultCode.FAILURE;
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException ioException) {
						AppLogger.log(context, "AddScheduleDataTask", ioException.toString());
					}
				    inputStream = null;
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					}
					catch (IOException ioException) {
						AppLogger.log(context, "AddScheduleDataTask", ioException.toString());
						// The output stream is only non-null here when the write did not complete,
						// and a close failure then forces FAILURE.
						responseCode = ResultCode.FAILURE;
					}
				    outputStream = null;
				}
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
		}
		else {
			// Reached when attempt exceeds maxRetries.
			responseCode = ResultCode.EDIT_FAILURE;
		}
		
		return responseCode;
	}
	
	/**
	 * Reads one top-level JSON object and returns the string value of the field named by the hash
	 * resource, skipping all other fields. It returns null if the field is absent or null, and
	 * throws ParseException if the body does not start with an object. If the field appears twice,
	 * the later value wins.
	 */
	public final String parseScheduleHash(InputStream inputStream) throws IOException, ParseException {
		String scheduleHash= null;
		String scheduleHashField = resources.getString(StringResources.json_field_schedule_hash);
		
		JsonReader scheduleReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
	
		try {
	        if (scheduleReader.peek() == JsonToken.BEGIN_OBJECT) {
	        	scheduleReader.beginObject();
			}
	        else {
	        	throw new ParseException("Token is not BEGIN_OBJECT", 0);
	        }
		  
	        while (scheduleReader.hasNext()) {
	        	String name = scheduleReader.nextName();
	        	
	            // nextString also accepts a numeric value and returns its text, so a numeric hash
	            // is kept as a string.
	            if ((scheduleReader.peek() != JsonToken.NULL) && (name.equals(scheduleHashField))) {
	        	    scheduleHash = scheduleReader.nextString();
	            } 
		        else {
		        	scheduleReader.skipValue();
		        }
			}
	        
	        scheduleReader.endObject();
		}
	    finally {
	    	try {
	    		// Closing the reader also closes the response stream; errors here are only logged,
	    		// so they never replace a parsed hash or a thrown parse error.
	    		scheduleReader.close();
	        }
	        catch (Exception ex) {
	        	if (ex.getMessage() != null) {
	        		AppLogger.log(context, "AddScheduleDataTask", ex.getMessage());
	        	}
	        }
	    }
		
		return scheduleHash;
	}
}
