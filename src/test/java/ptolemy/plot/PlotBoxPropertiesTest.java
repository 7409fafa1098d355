/*
 * Tests PlotBoxProperties, which setPlotBoxProperties fills from the applet and its plot and
 * addPlotData extends with data per set. One test starts the application window and takes the
 * properties twice on the event thread; the other passes an empty instance through Java
 * serialization and adds data to the copy.
 */
package ptolemy.plot;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.tormeren.applets.PlotVOApplet;
import com.tormeren.applets.SwingDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The plot's properties and data, as sendImage gathers them and the plot servlet reads them.
 */
class PlotBoxPropertiesTest {

    @Test
    @Timeout(60)
    void takingThePropertiesAgainDropsTheDataGivenBefore() throws Exception {
        // The window is disposed in finally so a failing assertion leaves no frame open.
        PlotVOApplet app = SwingDriver.startApplication();
        try {
            PlotBoxProperties prop = new PlotBoxProperties();
            Double[] fresh = {2.0};
            // Runs on the event thread because the properties are read from Swing components.
            SwingDriver.onEdt(() -> {
                prop.setPlotBoxProperties(app, app.plot());
                prop.addPlotData(0, new Double[] {1.0});
                prop.setPlotBoxProperties(app, app.plot());
                prop.addPlotData(0, fresh);
                return null;
            });
            // The second setPlotBoxProperties must drop set 0's earlier data; the array added
            // after it is kept as the same object.
            assertSame(fresh, prop.getPlotData(0).getData());
        } finally {
            SwingUtilities.getWindowAncestor(app).dispose();
        }
    }

    @Test
    void aCopySentBeforeAnyDataTakesData() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new PlotBoxProperties());
        }
        PlotBoxProperties copy = (PlotBoxProperties) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Double[] data = {3.0};
        // Set 4 is added with no earlier sets, and the copy must return that same array.
        copy.addPlotData(4, data);
        assertSame(data, copy.getPlotData(4).getData());
    }
}
