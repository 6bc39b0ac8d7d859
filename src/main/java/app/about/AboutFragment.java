package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseModelFragment;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;
import app.log.AppLogger;
import app.about.screen.AboutAdapter;

/**
 * This class implements the about view.
 */
public class AboutFragment extends BaseModelFragment {

	// ** Constructors **

	public AboutFragment() { super(); }

	// ** BaseModelFragment Implementation **

	//
	// this method returns the tag used to identify this fragment
	//
	@Override
	public String getLogTag() {
		return "AboutFragment";
	}

	//
	// this method is called to initialize the model data for the view
	//
	@Override
	public void initModel(Bundle bundle) {

	}

	//
	// this method is used to inflate the layout associated with this view.  The instance will handle
	// the inflation of the specific layout.
	//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Logs the creation call before the model check, so the call is recorded even when no view
		// is built.
		AppLogger.log(requireActivity(), "AboutFragment", "onCreateView");

		// quick exit if model data has not been initialized
		if (!this.isModelLoaded) return null;

		// The title is set on the host from here, so it is replaced each time this view is
		// created.
		requireActivity().setTitle(" " + getResources().getString(StringResources.title_about));

		// Passing false for attachToRoot leaves attaching the view to the fragment manager;
		// attaching here as well would add it twice.
		View rootView = inflater.inflate(LayoutIds.activity_about, container, false);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);
		// set up the list content on the recycler view
		new AboutAdapter(recyclerView);

		return(rootView);
	}
}
