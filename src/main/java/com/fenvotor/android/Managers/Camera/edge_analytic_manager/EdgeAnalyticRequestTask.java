/*
 * Handles a finished edge-analytic request according to its type. For a GET it checks the response
 * code, stores the data object in the manager's config only on success, and reports to the
 * caller's onLoadResult. For a PUT it only reports success to onSaveResult. The caller is held
 * weakly and must be a MotionAreasFragment; if it is gone nothing is reported, though a GET still
 * updates the config. Any other request type does nothing.
 */
package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

import app.ref.AppUtils;
import app.ui.motionareas.MotionAreasFragment;

import app.log.AppLogger;

import java.lang.ref.WeakReference;

public class EdgeAnalyticRequestTask implements AppUtils.Callback {
    /**
     * Weak, so a closed screen is not kept alive waiting for the reply.
     */
    public final WeakReference callerRef;
    public final EdgeAnalyticManager manager;
    public final String requestType;
    public final EdgeAnalyticManager.EdgeAnalyticTask.TaskResult responseHandler;

    public EdgeAnalyticRequestTask(EdgeAnalyticManager edgeAnalyticManager, String requestType, EdgeAnalyticManager.EdgeAnalyticTask.TaskResult taskResult, WeakReference weakReference) {
        this.manager = edgeAnalyticManager;
        this.requestType = requestType;
        this.responseHandler = taskResult;
        this.callerRef = weakReference;
    }

    @Override
    public void run() {
        if (this.requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_GET")) {
            boolean success = this.manager.isSuccessCode(AppLogger.readInt(this.responseHandler.json, "code"));
            EdgeAnalyticManager edgeAnalyticManager = this.manager;
            EdgeAnalyticManager.EdgeAnalyticTask.TaskResult taskResult = this.responseHandler;
            // The stored config is only replaced when the response reports success.
            if (success) {
                edgeAnalyticManager.config = AppLogger.readObject(taskResult.json, "data");
            }
            MotionAreasFragment fragment = (MotionAreasFragment) this.callerRef.get();
            if (fragment != null) {
                fragment.onLoadResult(success);
            }
        } else if (this.requestType.equals("EDGE_ANALYTIC_REQUEST_TYPE_PUT")) {
            MotionAreasFragment fragment = (MotionAreasFragment) this.callerRef.get();
            if (fragment != null) {
                fragment.onSaveResult(this.manager.isSuccessCode(AppLogger.readInt(this.responseHandler.json, "code")));
            }
        }
    }
}
