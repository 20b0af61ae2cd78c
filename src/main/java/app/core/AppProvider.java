/*
 * Contract for anything that can hand out the running Application.
 */
package app.core;

import android.app.Application;

public interface AppProvider {
    Application getApplication();
}
