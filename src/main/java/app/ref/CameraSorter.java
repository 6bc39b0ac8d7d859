/*
 * Orders the cameras shown on a page. getOrderedCameras first narrows the list to what the
 * signed-in user may see, then sortCameras arranges it by a comma-separated list of camera hashes
 * kept in PrefsStore under a per-page key. sortCameras reconciles that saved order with the
 * cameras present, writes the result back and maps hashes to cameras through findCamera, a linear
 * search. The saved order in preferences is the only state carried between calls, and reaching it
 * needs SessionManager.instance to be set up.
 */
package app.ref;

import app.camera.session.SessionManager;
import app.camera.session.UserAccessLevel;
import app.camera.add.Camera2;
import app.camera.add.CameraList;
import app.camera.add.CameraSettings;
import app.camera.add.Label;
import app.util.text.StringUtils;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CameraSorter {
    public static final CameraSorter INSTANCE = new CameraSorter();

    /**
     * Returns an empty list when cameraList is null or when SessionManager has no instance or user
     * model. Otherwise admins get every camera and other users get only cameras sharing a label id
     * with their own labels, and both lists are then ordered by sortCameras using the saved order.
     */
    public final CameraList getOrderedCameras(CameraList cameraList, String pageTitle) {
        CameraList finalCameraList = new CameraList();

        if (cameraList != null) {
            List<Camera2> filteredCameraList = new CameraList();
            // Admins keep this full copy; the non-admin branch replaces it with an empty list and
            // refills it.
            filteredCameraList.addAll(cameraList);

            if (SessionManager.instance != null && SessionManager.instance.userModel != null) {
                UserModel userModel = SessionManager.instance.userModel;
                Intrinsics.checkExpressionValueIsNotNull(userModel, "Model.getInstance().userModel");
                User currentUser = userModel.getUser();

                if (!currentUser.hasUserAccess(UserAccessLevel.ADMIN)) {
                    filteredCameraList = (List) (new CameraList());
                    List cameraLabelList = null;

                    SessionManager model = SessionManager.instance;
                    UserModel userModelInstance;
                    User user;

                    // When the session, model or user is missing here, the user labels stay null
                    // and no camera passes the filter.
                    if (model != null && (userModelInstance = model.userModel) != null && (user = userModelInstance.getUser()) != null) {
                        cameraLabelList = user.getCameraLabels();
                    }

                    List userLabels = cameraLabelList;

                    if (userLabels != null) {
                        Iterable cameras = (Iterable) cameraList;

                        // A camera is kept when any entry of its label list equals the getLabelId
                        // of any user Label; e.g. camera labels [L2, L5] with user labels [L5]
                        // match on L5.
                        for (Object cameraElement : cameras) {
                            Camera2 camera = (Camera2) cameraElement;

                            Intrinsics.checkExpressionValueIsNotNull(camera, "camera");
                            CameraSettings cameraSettings = camera.settings;
                            Intrinsics.checkExpressionValueIsNotNull(cameraSettings, "camera.cameraSettings");
                            Iterable labels = cameraSettings.getLabelList();
                            boolean matched;

                            Iterator labelIterator;
                            Object labelElement;

                            if ((labels instanceof Collection) && ((Collection) labels).isEmpty()) {
                                matched = false;
                            } else {
                                labelIterator = labels.iterator();

                                while (true) {
                                    if (!labelIterator.hasNext()) {
                                        matched = false;
                                        break;
                                    }

                                    labelElement = labelIterator.next();
                                    String label = (String) labelElement;

                                    // Skipping a camera already in the filtered list keeps a
                                    // camera that appears twice in the input from being added
                                    // twice; for the repeat, matched ends false.
                                    if(!filteredCameraList.contains(camera)) {
                                        Iterable userLabelList = (Iterable) userLabels;
                                        boolean labelFound;

                                        if ((userLabelList instanceof Collection) && ((Collection) userLabelList).isEmpty()) {
                                            labelFound = false;
                                        } else {
                                            Iterator userLabelIterator = userLabelList.iterator();

                                            while (true) {
                                                if (!userLabelIterator.hasNext()) {
                                                    labelFound = false;
                                                    break;
                                                }

                                                Object userLabelElement = userLabelIterator.next();
                                                Label userLabel = (Label) userLabelElement;
                                                Intrinsics.checkExpressionValueIsNotNull(userLabel, "userLabel");
                                                String labelId = userLabel.getLabelId();

                                                if (Intrinsics.areEqual(labelId, label)) {
                                                    labelFound = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (labelFound) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (matched) {
                                filteredCameraList.add(camera);
                            }
                        }
                    }
                }

                finalCameraList.addAll(filteredCameraList);
                // Passing false makes sortCameras apply the saved order rather than the input
                // order.
                finalCameraList = this.sortCameras(finalCameraList, pageTitle, false);
            }
        }

        return finalCameraList;
    }



    /**
     * Returns the first camera whose hash equals the given one, or null after scanning the whole
     * list; Intrinsics.areEqual lets either hash be null.
     */
    public final Camera2 findCamera(String hash, CameraList cameraList) {
        Iterator iterator = cameraList.iterator();

        Camera2 camera;
        String cameraHash;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            camera = (Camera2)iterator.next();
            cameraHash = camera.getHash();
        } while(!Intrinsics.areEqual(cameraHash, hash));

        return camera;
    }

    /**
     * Applies the order saved for this page and refreshes it. When alphabetical is true the saved
     * value is not read, so the input order is used and then saved over it. A null cameraList
     * gives an empty result and leaves preferences untouched.
     */
    public final CameraList sortCameras(CameraList cameraList, String pageTitle, boolean alphabetical) {
        // Without a page title all pages share this key; with one, the key is built from the
        // title, so each page keeps its own order.
        String saveString = "CAMERA_PAGE_SORT_SAVE";
        if (pageTitle != null) {
            saveString = StringUtils.concatThree("CAMERA_PAGE_SORT_SAVE", "_", pageTitle);
        }

        CameraList orderedCameraList = new CameraList();

        if (cameraList != null) {
            List newCameras = new ArrayList();
            List discardedCameras = new ArrayList();
            ArrayList savedList = new ArrayList();
            Iterator iterator = cameraList.iterator();

            String defaultSave;

            while (iterator.hasNext()) {
                Camera2 camera = (Camera2) iterator.next();
                savedList.add(camera.getHash());
            }

            // A limit of -1 joins every hash, so the "..." marker never appears. This input-order
            // string is also what PrefsStore.get writes when the key has no saved value yet.
            defaultSave = CollectionsKt.joinToString(savedList, ",", "", "", -1, "...", null);
            if(!alphabetical) {
                // The stored value comes back cast to String.
                defaultSave = PrefsStore.INSTANCE.<String>get(saveString, defaultSave);
            }

            String[] savedArray = new String[]{","};
            String savedStringList = defaultSave;

            // Splitting on "," undoes the join; limit 0 means the number of parts is not limited.
            Iterable splitList = StringsKt.split((CharSequence) savedStringList, savedArray, false, 0);
            List sortedSavedArray = CollectionsKt.toMutableList((Collection) splitList);

            iterator = cameraList.iterator();

            Object element;

            // Hashes missing from the saved order are queued to be appended at its end, in input
            // order.
            while(iterator.hasNext()) {
                element = iterator.next();
                Camera2 cam = (Camera2) element;

                if (!sortedSavedArray.contains(cam.getHash())) {
                    String hash = cam.getHash();
                    newCameras.add(hash);
                }
            }

            iterator = sortedSavedArray.iterator();

            // Saved hashes without a matching camera are dropped. Example: saved "b,x,a" with
            // cameras a, b, c gives discarded [x] and new [c], so the order becomes b, a, c.
            while(iterator.hasNext()) {
                String cameraHash = (String) iterator.next();
                if (this.findCamera(cameraHash, cameraList) == null) {
                    discardedCameras.add(cameraHash);
                }
            }

            sortedSavedArray.removeAll(discardedCameras);
            sortedSavedArray.addAll(newCameras);


            // The cleaned order is persisted on every call with cameras, even when nothing changed;
            // an empty list (the cameras not loaded yet, as after a new sign-in) keeps the saved one.
            if (!cameraList.isEmpty())
                PrefsStore.INSTANCE.put(saveString, CollectionsKt.joinToString(sortedSavedArray, ",", "", "", -1, "...", null));

            // Each hash is mapped back to its camera, and hashes that find no camera are skipped.
            iterator = CollectionsKt.toList((Iterable) sortedSavedArray).iterator();

            while(iterator.hasNext()) {
                element = iterator.next();
                Camera2 finalCam = this.findCamera((String) element, cameraList);
                if (finalCam != null) {
                    orderedCameraList.add(finalCam);
                }
            }

            return orderedCameraList;
        } else {
            return orderedCameraList;
        }
    }
}
