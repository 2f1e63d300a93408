package ds.cpuoverlay;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Cell signal for the panel: GSM as 0..31 (99 unknown), CDMA as negative dBm.
 */
public class SignalListener extends PhoneStateListener {
    private final MyService service;

    public SignalListener(MyService service) {
        this.service = service;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength.isGsm()) {
            service.cpuText.cellSignalRaw = signalStrength.getGsmSignalStrength();
        } else {
            service.cpuText.cellSignalRaw = signalStrength.getCdmaDbm();
        }
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        // Without service the label shows N/A.
        service.cpuText.cellSignalInvalid = serviceState.getState() != ServiceState.STATE_IN_SERVICE;
    }
}
