/*
 * Looks up the stored status of the given work IDs and returns it as a list of WorkInfo.
 */
package unnamed;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.StatusRunnable;

import java.util.List;

public final class WorkInfoStatusRunnable extends StatusRunnable
{
    public final WorkManagerImpl workManager;
    public final List ids;

    public WorkInfoStatusRunnable( final WorkManagerImpl workManagerImpl, final List list ) {
        workManager = workManagerImpl;
        ids = list;
    }

    @Override
    public final Object runInternal() {
        // All ids are read in one DAO query, and the mapper then turns each pojo into a WorkInfo.
        final List<WorkSpec.WorkInfoPojo> list = workManager.getWorkDatabase().workSpecDao().getWorkStatusPojoForIds(ids);
        return (List<WorkInfo>) WorkSpec.WORK_INFO_MAPPER.apply(list);
    }
}
