/*
 * Estimated arrival data for one vehicle. The constructor stores eta into est, countdown into
 * countdowntime and islastCar into islast, and it takes carType as its last argument.
 */
package maxwin.com.busapp.Network.estimate;

public class EstimateTimeCar {
    public String carType;
    public String carid;
    public int est;
    public int countdowntime;
    public int islast;

    public EstimateTimeCar(String carId, int eta, int countdown,int islastCar, String carType) {
        this.carid = carId;
        this.carType = carType;
        this.est = eta;
        this.countdowntime = countdown;
        this.islast = islastCar;
    }
}
