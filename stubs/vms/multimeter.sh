#!/bin/sh
# STAND-IN for the VCM M multimeter, an outside measurement program that the measurement toolbox starts
# (src/main/resources/vms/tools.json names it): opens the window of simulation.vms.MeasurementProgram.
cd "$(dirname "$0")/../.." && exec java -cp 'target/classes:target/lib/*' simulation.vms.MeasurementProgram "Multimeter"
