/*
 * Holds two no-argument actions for a service page, and the id picks which one runs. Id 0 asks the
 * main activity callbacks for service data and id 1 asks them for scan program data. Each action
 * silently does nothing when getMainActivity returns null. Any other id throws
 * NullPointerException.
 */
package unnamed;

import com.brinovio.canblu.view.pages.service.ServicePage;

import app.ui.main.tasks.MainActivityCallbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServicePageLambda extends Lambda<Unit> implements Function0<Unit> {
    // Selects which of the merged lambda bodies runs.
    public final int id;
    /**
     * This is cast to ServicePage only when invoke runs.
     */
    public final Object page;

        public ServicePageLambda(int id, Object page) {
        super(0);
        this.id = id;
        this.page = page;
    }

    @Override
    public final Unit invoke() {
        switch(this.id) {
            case 0 : {
            ServicePage servicePage = (ServicePage) this.page;
            MainActivityCallbacks main = servicePage.getMainActivity();
            if (main != null) {
                main.requestServiceData();
            }
            return Unit.INSTANCE;
            }

            case 1 : {
            ServicePage servicePage2 = (ServicePage) this.page;
            MainActivityCallbacks main2 = servicePage2.getMainActivity();
            if (main2 != null) {
                main2.requestScanProgramData();
            }
            return Unit.INSTANCE;
            }
        }
        throw null;
    }
}
