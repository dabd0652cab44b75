package pl.talrotro.trackman.viewmodels;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;

@RunWith(RobolectricTestRunner.class)
public class StatsVMTest {
    @After
    public void dropResources() {
        Configuration.setResources(null);
    }

    @Test
    public void totalDistanceSumsTheHopsInKilometres() {
        // As loaded at start: the device's marker asks them whether its icon rotates.
        Configuration.setResources(Resources.load(RuntimeEnvironment.getApplication(), R.drawable.device_icon_car, false, 0));
        StatsVM stats = new StatsVM(RuntimeEnvironment.getApplication(), new Device.Builder().id(1).color("336699").build(),
                new StatsVM.IPositionClassifier() {
                    @Override
                    public StatsVM.SpeedClass classify(Position pos) {
                        return StatsVM.SpeedClass.WALK;
                    }
                });
        // About 750 m north each.
        double[] latitudes = {52.0, 52.00675, 52.0135};
        for (int i = 0; i < latitudes.length; i++) {
            stats.addPosition(new Position.Builder().setLatitude(latitudes[i]).setLongitude(21.0)
                    .setDeviceTime(new Date(600000L * i)).setSpeed(4.0).setIsValid(true).build());
        }
        assertEquals("1.50 km", stats.getTotalDistance());
    }
}
