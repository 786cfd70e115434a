/*
 * Checks that AddressValidator asks for a postcode by default. When the REGION_CODE setting reads
 * as the Irish region's code, it accepts an address that has only its first line and city.
 */
package com.torlavio.noiseapp.libraries.Validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.torlavio.noiseapp.NoiseApp;
import com.torlavio.noiseapp.R;
import com.torlavio.noiseapp.models.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AddressValidatorTest {

    /** The app built for Ireland: its REGION_CODE setting is the Irish region's code. */
    public static class IrishApp extends NoiseApp {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Wraps the real resources so that every string reads as usual except REGION_CODE,
                // which returns the IE_REGION_CODE string instead. The wrapper is built once and
                // then kept in the field.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return super.getString(id == R.string.REGION_CODE ? R.string.IE_REGION_CODE : id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void postcodeIsNeededOutsideIreland() {
        AddressValidator validator = new AddressValidator();
        // The arguments are the first line, city and postcode; an empty postcode fails here.
        assertTrue(validator.isValid(new Address("1 High Street", "Riverside", "RV1 1AA")));
        assertFalse(validator.isValid(new Address("1 High Street", "Riverside", "")));
    }

    @Test
    @Config(application = IrishApp.class)
    public void irelandNeedsOnlyTheFirstLineAndCity() {
        AddressValidator validator = new AddressValidator();
        // Under IrishApp the empty postcode passes, while an empty city still fails.
        assertTrue(validator.isValid(new Address("1 Quay Street", "Galway", "")));
        assertFalse(validator.isValid(new Address("1 Quay Street", "", "")));
    }
}
