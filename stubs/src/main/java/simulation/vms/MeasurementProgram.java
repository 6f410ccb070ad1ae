/*
 * STAND-IN for the outside measurement programs (VCM M oscilloscope, multimeter) that the
 * measurement toolbox starts through DefaultVmsService: the programs themselves can't be had, so
 * each launcher under stubs/vms starts this one window, titled with the program's name, which
 * stays open until it is closed.
 * Start: java simulation.vms.MeasurementProgram <program name>
 */
package simulation.vms;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class MeasurementProgram {

    private MeasurementProgram() {
    }

    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "Measurement program";
        System.out.println(name + " started");
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(name);
            frame.add(new JLabel(name + " (measurement program stand-in)", SwingConstants.CENTER));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(400, 150);
            frame.setVisible(true);
        });
    }
}
