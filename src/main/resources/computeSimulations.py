# Computes what a compute configuration file lists (the file hec.rss.util.ComputeConfigFileEditor
# writes: BaseDirectory=, then Watershed=, Simulation= and Alternative= lines, each belonging to the
# one above it). Its Compute runs:  RssRMIServer computeSimulations.py config-file
# (RSS computeSimulations.py config-file runs it the same way). Each watershed is opened, each of
# its simulations opened in the Simulation mode, and each listed alternative computed there. The
# program ends with 0 when every compute succeeded, 1 when one failed.
import sys
from java.io import File
from hec.clientapp.client import ClientApp
from hec.io import Identifier
from hec.rss.client import RSimSimulationMode
from hec.rss.script import ClientAppWrapper
from hec.util import SimTestConfigFile

config = SimTestConfigFile(sys.argv[1])
if not config.loadFile():
    print("computeSimulations: can't read " + sys.argv[1])
    sys.exit(1)
failed = 0
for watershed in config.getWatersheds():
    if ClientAppWrapper.openWatershed(watershed.getPath()) is None:
        print("computeSimulations: can't open watershed " + watershed.getPath())
        failed += 1
        continue
    ClientAppWrapper.selectModule(RSimSimulationMode.MODE_NAME)
    mode = ClientAppWrapper.getCurrentModule()
    for entry in watershed.getSimulations():
        # a simulation is listed relative to its watershed's folder, or with its full path
        path = entry.getPath()
        if not File(path).isAbsolute():
            path = File(File(watershed.getPath()).getParentFile(), path).getPath()
        simulation = ClientApp.Workspace().openManager("rss", Identifier(path))
        if simulation is None or not mode.setSimulation(simulation):
            print("computeSimulations: can't open simulation " + path)
            failed += 1
            continue
        for alternative in entry.getAlternatives():
            run = simulation.getSimulationRun(alternative.getName())
            ok = run is not None and mode.computeRun(run, -1, True)
            print("computeSimulations: %s %s %s" % (simulation.getName(), alternative.getName(), "computed" if ok else "FAILED"))
            if not ok:
                failed += 1
        mode.saveSimulation()
        mode.closeSimulation()
    ClientAppWrapper.closeWatershed()
if failed:
    sys.exit(1)
ClientApp.app().exit()
