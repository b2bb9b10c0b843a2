/*
 * Minimal instrumentation test case that only constructs the base Application.
 */
package com.obrara.sexygirl;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
