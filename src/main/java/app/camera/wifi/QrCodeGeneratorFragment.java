/*
 * Fragment for a QR code generator step in the add-camera flow. It inflates its layout and sets
 * the activity title, then wires the next button to onNextClicked. That method passes the ADD
 * action back to the base fragment through onActionsReady, together with copies of the inherited
 * lastActions list and lastOutput map. The screen builds nothing when the inherited isValid flag
 * is false.
 */
package app.camera.wifi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.camera.session.CameraEditAction;
import app.camera.settings.AddCameraBaseFragment;
import app.ids.LayoutIds;
import app.ids.StringResources;
import app.ids.ViewIds;

import com.fenvotor.android.view.CCButton;

import app.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class QrCodeGeneratorFragment extends AddCameraBaseFragment {

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppLogger.log(getActivity(), "QRCodeGeneratorFragment", "onCreateView");
    // With isValid false the method returns null, so the fragment shows no view at all.
    if (!isValid) {

      return null;
    }

    // Inflating with a null parent is why InflateParams is suppressed, and it means the root's XML
    // layout params are not resolved against a container.
    View view = inflater.inflate(LayoutIds.activity_qr_code_generator, null);
    requireActivity().setTitle(getString(StringResources.Step_Title_qr_code_generator));
    // The cast fails if the view under nextButton is not a CCButton, and the null check covers a
    // layout without that id.
    Button button = (CCButton) view.findViewById(ViewIds.nextButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onNextClicked();
        }
      });
    }

    return view;
  }

  public void onNextClicked() {
    // The list and map are copied, so later changes to lastActions or lastOutput do not reach what
    // was handed on; a null lastOutput would throw in the HashMap copy constructor.
    onActionsReady(CameraEditAction.ADD, new ArrayList<String>(this.lastActions), new HashMap<String,Object>(lastOutput));
  }
}
