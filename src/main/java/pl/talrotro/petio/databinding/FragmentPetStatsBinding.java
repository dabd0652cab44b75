/*
 * Binds a StatsVM to the pet statistics screen. The constructor finds fifteen views in the
 * inflated layout, setStats stores the model and marks it dirty, and executeBindings copies the
 * model's strings and percentages into text views, three StatsDiagram views and the toolbar title.
 * A long of dirty flags, guarded by synchronizing on this, records what changed: bit 0x1 for a new
 * model and bit 0x2 for a full invalidation. The static inflate and bind methods are the ways to
 * get an instance.
 */
package pl.talrotro.petio.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.viewmodels.StatsVM;

public class FragmentPetStatsBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but receive no values in executeBindings; each id maps to its slot
        // in the bindings array, after slots 0 to 10 used by the bound views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_fb_share, 11);
        sViewsWithIds.put(R.id.pet_stats_select_period, 12);
        sViewsWithIds.put(R.id.ll_the_stats, 13);
        sViewsWithIds.put(R.id.map, 14);
    }
    // views
    @NonNull
    public final com.facebook.share.widget.ShareButton btnFbShare;
    @NonNull
    public final android.widget.LinearLayout llTheStats;
    @NonNull
    public final android.widget.FrameLayout map;
    @NonNull
    private final android.support.design.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final pl.talrotro.trackman.views.StatsDiagram mboundView2;
    @NonNull
    private final pl.talrotro.trackman.views.StatsDiagram mboundView3;
    @NonNull
    private final pl.talrotro.trackman.views.StatsDiagram mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;
    @NonNull
    public final android.widget.Button petStatsSelectPeriod;
    @NonNull
    public final android.support.v7.widget.Toolbar toolbar;
    // variables
    @Nullable
    private StatsVM mStats;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentPetStatsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fifteen slots cover indices 0 to 14: the bound views take 0 to 10 and the entries of
        // sViewsWithIds take 11 to 14.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.btnFbShare = (com.facebook.share.widget.ShareButton) bindings[11];
        this.llTheStats = (android.widget.LinearLayout) bindings[13];
        this.map = (android.widget.FrameLayout) bindings[14];
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        // Only bound views get their tag cleared; the views at slots 11 to 14 keep theirs.
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (pl.talrotro.trackman.views.StatsDiagram) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (pl.talrotro.trackman.views.StatsDiagram) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (pl.talrotro.trackman.views.StatsDiagram) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.petStatsSelectPeriod = (android.widget.Button) bindings[12];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.toolbar.setTag(null);
        // Ties this binding to the root view, then invalidateAll schedules the first pass of
        // executeBindings.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so it also replaces the all-ones starting value; bit
                // 0x2 alone still passes the 0x3 mask in executeBindings, which then rebinds every
                // view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings has taken and cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45 is the id that selects the stats variable; any other id leaves the binding unchanged
        // and returns false to report that it was not handled.
        if (45 == variableId) {
            // A non-null variable that is not a StatsVM fails this cast with a ClassCastException.
            setStats((StatsVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setStats(@Nullable StatsVM Stats) {
        // Only the flag update is synchronized, not this field write; null is accepted and clears
        // every view on the next pass.
        this.mStats = Stats;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 45, then schedules executeBindings; setting the same
        // object again still causes a full rebind.
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Nullable
    public StatsVM getStats() {
        return mStats;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields of StatsVM are observed (the constructor passes zero to super), so changes
        // inside an already set model reach the views only through another setStats or
        // invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the flags are taken and cleared under the lock, a setStats that arrives
            // during this pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String statsTotalDistance = null;
        String statsWalkLabel = null;
        String statsDeviceName = null;
        String statsEndTime = null;
        float statsWalkPercent = 0;
        String statsStartTime = null;
        String statsRunLabel = null;
        String statsTotalMotionDuration = null;
        float statsRestPercent = 0;
        float statsRunPercent = 0;
        // Reads the field once so the whole pass uses one model even if setStats runs meanwhile.
        pl.talrotro.trackman.viewmodels.StatsVM stats = mStats;
        String statsMaxSpeed = null;
        String statsRestLabel = null;
        String statsAvgSpeed = null;

        // Either bit selects this branch; for example flags 0x1 & 0x3 = 0x1, so a fresh setStats
        // reads all thirteen values.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null model the locals keep their defaults, so the text views and the
                // title get null and each diagram gets 0 percent.
                if (stats != null) {
                    // read stats.totalDistance
                    statsTotalDistance = stats.getTotalDistance();
                    // read stats.walkLabel
                    statsWalkLabel = stats.getWalkLabel();
                    // read stats.deviceName
                    statsDeviceName = stats.getDeviceName();
                    // read stats.endTime
                    statsEndTime = stats.getEndTime();
                    // read stats.walkPercent
                    statsWalkPercent = stats.getWalkPercent();
                    // read stats.startTime
                    statsStartTime = stats.getStartTime();
                    // read stats.runLabel
                    statsRunLabel = stats.getRunLabel();
                    // read stats.totalMotionDuration
                    statsTotalMotionDuration = stats.getTotalMotionDuration();
                    // read stats.restPercent
                    statsRestPercent = stats.getRestPercent();
                    // read stats.runPercent
                    statsRunPercent = stats.getRunPercent();
                    // read stats.maxSpeed
                    statsMaxSpeed = stats.getMaxSpeed();
                    // read stats.restLabel
                    statsRestLabel = stats.getRestLabel();
                    // read stats.avgSpeed
                    statsAvgSpeed = stats.getAvgSpeed();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Rest, walk and run each drive one StatsDiagram with a label and a percentage; the
            // other strings go to plain text views.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, statsMaxSpeed);
            this.mboundView2.setShownValue(statsRestLabel);
            this.mboundView2.setPercentActive(statsRestPercent);
            this.mboundView3.setShownValue(statsWalkLabel);
            this.mboundView3.setPercentActive(statsWalkPercent);
            this.mboundView4.setShownValue(statsRunLabel);
            this.mboundView4.setPercentActive(statsRunPercent);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, statsStartTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, statsEndTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, statsTotalDistance);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, statsTotalMotionDuration);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, statsAvgSpeed);
            this.toolbar.setTitle(statsDeviceName);
        }
    }
    /**
     * Inflates into an optional parent using the default binding component.
     */
    @NonNull
    public static FragmentPetStatsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPetStatsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentPetStatsBinding)android.databinding.DataBindingUtil.<FragmentPetStatsBinding>inflate(inflater, pl.talrotro.petio.R.layout.fragment_pet_stats, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPetStatsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPetStatsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and passes the result to bind, which checks the root tag.
        return bind(inflater.inflate(pl.talrotro.petio.R.layout.fragment_pet_stats, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentPetStatsBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPetStatsBinding bind(@NonNull android.view.View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The layout root must carry this tag; any other view is rejected with a RuntimeException
        // before construction.
        if (!"layout/fragment_pet_stats_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPetStatsBinding(bindingComponent, view);
    }
}
