/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.fenvotor.android.Managers.Camera.edge_analytic_manager;

public interface EdgeAnalyticListener {
}
