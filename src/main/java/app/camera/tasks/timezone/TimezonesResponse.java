package app.camera.tasks.timezone;

import com.fenvotor.android.model.user.CCTimezone;

import app.net.NetworkResult;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////
// Class: TimezonesResponse
////////////////////////////////
public class TimezonesResponse extends NetworkResult {

    // Variables
    public List<CCTimezone> timezones = new ArrayList<CCTimezone>();


    // Constructor
    public TimezonesResponse() {
    }

}
