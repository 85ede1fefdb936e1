package standin;

/**
 * Starts the stand-ins of the devices and services outside the home server on their default
 * ports, run from the project folder (the cloud service reads its key and certificates from
 * there): the AI box (8091), the cameras (8092), the door station (TCP 8093), the music server
 * (9080) and the cloud service (HTTPS 12351; the app needs
 * -Dsmarthome.cloudService=https://127.0.0.1:12351/).
 */
public class OutsideServers {
    public static void main(String[] args) throws Exception {
        new AiBoxServer().start();
        new CameraServer().start();
        new DoorStationServer().start();
        new MusicServer().start();
        new CloudServer().start();
        System.out.printf("Stand-ins on %s: AI box 8091, cameras 8092, door station tcp 8093, music 9080, cloud https 12351%n",
                StandinHttp.HOST);
        Thread.currentThread().join();
    }
}
