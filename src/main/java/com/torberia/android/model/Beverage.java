/*
 * Models one logged drink and moves it between four forms: an ORMLite table row keyed by a
 * generated local id, a Parcel, a Parse cloud object keyed by a random unique id, and the reduced
 * SharedBeverage. In the Parcel and Parse forms the fluid unit and type are stored as indexes and
 * rebuilt with findByIndex. Both enums must therefore be set before writeToParcel or toParseObject
 * is called. Database writes can run inline, or through WorkerTask, which calls the same
 * createOrUpdate and delete methods. Equality and hashing follow the local id, while ordering
 * follows the timestamp.
 */
package com.torberia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalrolix.android.interfaces.OnEndListener;
import com.zalrolix.android.interfaces.OnStartListener;
import com.zalrolix.android.model.APIResult;
import com.zalrolix.android.task.WorkerTask;
import com.torberia.android.db.DatabaseHelperORM;
import com.torberia.android.interfaces.Copyable;
import com.torberia.android.interfaces.DBCompatible;
import com.torberia.android.interfaces.Loggable;
import com.torberia.android.interfaces.ObjectForDeleteCompatible;
import com.torberia.android.interfaces.ParseCompatible;
import com.torberia.android.shared.enums.BeverageType;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.interfaces.SharedBeverageCompatible;
import com.torberia.android.shared.model.SharedBeverage;
import com.torberia.android.util.LogUtil;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;
import java.util.UUID;

@DatabaseTable
public class Beverage implements Loggable, Parcelable, DBCompatible, Comparable<Beverage>, ParseCompatible, SharedBeverageCompatible, Copyable<Beverage>, ObjectForDeleteCompatible
{
    /* Constants used for Beverage class name*/
    public static final String CLASS_NAME = Beverage.class.getSimpleName();
    //Beverage database
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Alcohol percentage exactly as given; no range is enforced anywhere in this class.
     */
    @DatabaseField
    private double percentAlc;
    @DatabaseField
    private double fluidValue;
    /**
     * Written as its index in the Parcel and Parse forms, so it must be non-null there because
     * getIndex is called on it.
     */
    @DatabaseField
    private FluidUnitEnum fluidUnit;
    /**
     * Epoch milliseconds, as getTime reads it, and the sole key for compareTo. No constructor sets
     * it except the Parse and Parcel ones, so it stays 0 until setTimestamp is called.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;
    @DatabaseField
    private BeverageType type;
    /**
     * Random UUID string, set only by generateUniqueId or loaded from Parse or a Parcel;
     * deleteParseObjectInBackground uses it to find the cloud copy.
     */
    @DatabaseField
    private String uniqueId;
    @DatabaseField(columnName = "user_id")
    private String userId;
    /* Constants used for ParseObject */
    public static final String KEY_PERCENT_ALC = "percent_alc";
    /**
     * Field names inside the Parse class named CLASS_NAME; each key pairs with one field in
     * fromParseObject and toParseObject.
     */
    public static final String KEY_FLUID_VALUE = "fluid_value";
    public static final String KEY_FLUID_UNIT = "fluid_unit";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_TYPE = "type";
    public static final String KEY_UNIQUE_ID = "unique_id";
    public static final String KEY_USER_ID = "user_id";

    /**
     * ORMLite needs a no-argument constructor to build rows; every field keeps its default.
     */
    public Beverage()
    {
    }

    /**
     * Fills every field except the local id, which stays 0 until the object is saved to the
     * database.
     */
    public Beverage(ParseObject parse)
    {
        fromParseObject(parse);
    }

    /**
     * Reached only through CREATOR when a beverage is rebuilt from a parcel.
     */
    private Beverage(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * Copies only alcohol, volume, unit and type; timestamp, both ids and the user stay unset.
     */
    public Beverage(SharedBeverage sharedBeverage)
    {
        fromSharedBeverage(sharedBeverage);
    }

    /**
     * Leaves id, timestamp and uniqueId at their defaults; they must be set separately, for
     * example with setTimestamp and generateUniqueId.
     */
    public Beverage(double percentAlc, double fluidValue, FluidUnitEnum fluidUnit, BeverageType type, String userId)
    {
        this.percentAlc = percentAlc;
        this.fluidValue = fluidValue;
        this.fluidUnit = fluidUnit;
        this.type = type;
        this.userId = userId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public double getPercentAlc()
    {
        return percentAlc;
    }

    public void setPercentAlc(double percentAlc)
    {
        this.percentAlc = percentAlc;
    }

    public double getFluidValue()
    {
        return fluidValue;
    }

    public void setFluidValue(double fluidValue)
    {
        this.fluidValue = fluidValue;
    }

    public FluidUnitEnum getFluidUnit()
    {
        return fluidUnit;
    }

    public void setFluidUnit(FluidUnitEnum fluidUnit)
    {
        this.fluidUnit = fluidUnit;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Builds a fresh Calendar in the default time zone on each call, so changing it does not
     * change this beverage; for example, a timestamp of 0 gives the epoch instant.
     */
    public Calendar getTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal;
    }

    public BeverageType getType()
    {
        return type;
    }

    public void setType(BeverageType type)
    {
        this.type = type;
    }

    public String getUniqueId()
    {
        return uniqueId;
    }

    /**
     * Replaces any existing value, so a beverage whose id is regenerated no longer matches its
     * earlier Parse copy in deleteParseObjectInBackground.
     */
    public void generateUniqueId()
    {
        this.uniqueId = UUID.randomUUID().toString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The write order must match readFromParcel field for field; a null fluidUnit or type throws a
     * NullPointerException at getIndex.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeDouble(percentAlc);
        dest.writeDouble(fluidValue);
        dest.writeInt(fluidUnit.getIndex());
        dest.writeLong(timestamp);
        dest.writeInt(type.getIndex());
        dest.writeString(uniqueId);
        dest.writeString(userId);
    }

    private void readFromParcel(Parcel in)
    {
        id = in.readLong();
        percentAlc = in.readDouble();
        fluidValue = in.readDouble();
        // The stored index is mapped back to the enum constant, mirroring the getIndex call in
        // writeToParcel.
        fluidUnit = FluidUnitEnum.findByIndex(in.readInt());
        timestamp = in.readLong();
        type = BeverageType.findByIndex(in.readInt());
        uniqueId = in.readString();
        userId = in.readString();
    }

    /**
     * Raw Creator that Parcelable requires; it delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Beverage createFromParcel(Parcel in)
        {
            return new Beverage(in);
        }

        @Override
        public Beverage[] newArray(int size)
        {
            return new Beverage[size];
        }
    };

    /**
     * Null enums are logged as "null" instead of failing, unlike writeToParcel and toParseObject.
     */
    @Override
    public String toLog()
    {
        String valueForFluidUnit, valueForType;
        valueForFluidUnit = (fluidUnit != null) ? String.valueOf(fluidUnit.getIndex()) : "null";
        valueForType = (type != null) ? String.valueOf(type.getIndex()) : "null";
        return LogUtil.getLog(new LogRecordPair[]{
                new LogRecordPair("id", String.valueOf(id), false),
                new LogRecordPair("percent_alc", String.valueOf(percentAlc), false),
                new LogRecordPair("fluid_value", String.valueOf(fluidValue), false),
                new LogRecordPair("fluid_unit", valueForFluidUnit, false),
                new LogRecordPair("timestamp", String.valueOf(timestamp), false),
                new LogRecordPair("type", valueForType, false),
                new LogRecordPair("unique_id", uniqueId, true),
                new LogRecordPair("user_id", userId, true)
        });
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(final DatabaseHelperORM dbHelper)
    {
        // ORMLite inserts when no row has this id and assigns the generated id; otherwise it
        // updates the existing row.
        return dbHelper.getBeverageDao().createOrUpdate(this);
    }

    @Override
    public int delete(DatabaseHelperORM dbHelper)
    {
        // Deletes by local id only and returns the number of rows removed, which is 0 for a
        // beverage never saved.
        return dbHelper.getBeverageDao().deleteById(id);
    }

    @Override
    public void runCreateOrUpdateTask(Context context, final DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<Dao.CreateOrUpdateStatus> onEndListener)
    {
        // Wraps the synchronous createOrUpdate so that WorkerTask can run it with the caller's
        // start and end listeners.
        WorkerTask.Worker<Dao.CreateOrUpdateStatus> worker = new WorkerTask.Worker<Dao.CreateOrUpdateStatus>()
        {
            @Override
            public Dao.CreateOrUpdateStatus doWork()
            {
                return createOrUpdate(dbHelper);
            }
        };
        WorkerTask<Dao.CreateOrUpdateStatus> workerTask = new WorkerTask<>(context, worker, onStartListener, onEndListener);
        workerTask.execute();
    }

    @Override
    public void runDeleteTask(Context context, final DatabaseHelperORM dbHelper, OnStartListener onStartListener, OnEndListener<Integer> onEndListener)
    {
        // Same wrapping as runCreateOrUpdateTask, but the end listener receives the deleted-row
        // count from delete.
        WorkerTask.Worker<Integer> worker = new WorkerTask.Worker<Integer>()
        {
            @Override
            public Integer doWork()
            {
                return delete(dbHelper);
            }
        };
        WorkerTask<Integer> workerTask = new WorkerTask<>(context, worker, onStartListener, onEndListener);
        workerTask.execute();
    }

    @Override
    public int compareTo(Beverage another)
    {
        // Orders by timestamp, ascending; for example, 1000 against 2000 gives -1. Beverages with
        // equal timestamps compare as 0 even when their ids differ, so a sorted set keeps only one
        // of them.
        return (timestamp > another.getTimestamp()) ? 1 : (timestamp < another.getTimestamp()) ? -1 : 0;
    }

    @Override
    public boolean equals(Object o)
    {
        // Beverages match when their local ids match, so any two unsaved ones with id 0 are equal.
        // Null or any non-Beverage falls through to Object identity, which gives false.
        if (o instanceof Beverage)
        {
            return id == ((Beverage) o).getId();
        }
        return super.equals(o);
    }

    /**
     * Folds the 64-bit id into 32 bits by xoring its high and low halves; for example, id 5 hashes
     * to 5.
     */
    @Override
    public int hashCode()
    {
        // Same local id, same hash, as equals asks.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public void fromParseObject(ParseObject parse)
    {
        // Parse getters give 0 for a missing number and null for a missing string, so absent keys
        // load as zeros or nulls; the local id is left untouched.
        percentAlc = parse.getDouble(KEY_PERCENT_ALC);
        fluidValue = parse.getDouble(KEY_FLUID_VALUE);
        fluidUnit = FluidUnitEnum.findByIndex(parse.getInt(KEY_FLUID_UNIT));
        timestamp = parse.getLong(KEY_TIMESTAMP);
        type = BeverageType.findByIndex(parse.getInt(KEY_TYPE));
        uniqueId = parse.getString(KEY_UNIQUE_ID);
        userId = parse.getString(KEY_USER_ID);
    }

    @Override
    public ParseObject toParseObject()
    {
        // A new ParseObject is built on each call with no objectId, so saving it creates a new
        // cloud record rather than updating an earlier one.
        ParseObject parse = new ParseObject(CLASS_NAME);
        parse.put(KEY_PERCENT_ALC, percentAlc);
        parse.put(KEY_FLUID_VALUE, fluidValue);
        parse.put(KEY_FLUID_UNIT, fluidUnit.getIndex());
        parse.put(KEY_TIMESTAMP, timestamp);
        parse.put(KEY_TYPE, type.getIndex());
        parse.put(KEY_UNIQUE_ID, uniqueId);
        parse.put(KEY_USER_ID, userId);
        return parse;
    }

    public void saveEventuallyParseObject() {
        // Parse's saveEventually queues the upload and retries it once the network is available;
        // each call sends a freshly built object.
        toParseObject().saveEventually();
    }

    @Override
    public SharedBeverage toSharedBeverage(int beverageIndex)
    {
        // beverageIndex is passed through; timestamp, ids and user are not shared.
        return new SharedBeverage(beverageIndex, percentAlc, fluidValue, fluidUnit, type);
    }

    @Override
    public void fromSharedBeverage(SharedBeverage beverage)
    {
        // Overwrites only these four fields; id, timestamp, uniqueId and userId keep their current
        // values.
        percentAlc = beverage.getPercentAlc();
        fluidValue = beverage.getFluidValue();
        fluidUnit = beverage.getFluidUnit();
        type = beverage.getType();
    }

    @Override
    public Beverage toCopy()
    {
        // The copy has id 0, timestamp 0 and no uniqueId, so it is saved as a new row and equals
        // any other unsaved beverage.
        return new Beverage(percentAlc, fluidValue, fluidUnit, type, userId);
    }

    /**
     * Deletes the first Parse object whose unique_id matches and reports the outcome in one
     * APIResult. Either listener may be null. onStart fires before the query starts, and onEnd
     * fires once, after the delete or the failed lookup.
     */
    public static void deleteParseObjectInBackground(String uniqueId, OnStartListener onStartListener, final OnEndListener<APIResult> onEndListener)
    {
        final APIResult result = new APIResult();
        if (onStartListener != null)
        {
            onStartListener.onStart();
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery(CLASS_NAME);
        query.whereEqualTo(KEY_UNIQUE_ID, uniqueId);
        query.getFirstInBackground(new GetCallback<ParseObject>()
        {
            @Override
            public void done(ParseObject parseObject, ParseException e)
            {
                // When nothing matches, getFirstInBackground returns a null object together with
                // an exception, which is why the else branch reads e's message.
                if (parseObject != null)
                {
                    parseObject.deleteInBackground(new DeleteCallback()
                    {
                        @Override
                        public void done(ParseException e)
                        {
                            if (e == null)
                            {
                                result.setSuccessful(true);
                            } else
                            {
                                result.setError(e.getMessage());
                            }
                            if (onEndListener != null)
                            {
                                onEndListener.onEndListener(result);
                            }
                        }
                    });
                } else
                {
                    result.setError(e.getMessage());
                    if (onEndListener != null)
                    {
                        onEndListener.onEndListener(result);
                    }
                }
            }
        });
    }

    @Override
    public ObjectForDelete toObjectForDelete()
    {
        // The literal "unique_id" here equals KEY_UNIQUE_ID, so the record is matched on the same
        // key that deleteParseObjectInBackground queries.
        return new ObjectForDelete(CLASS_NAME, "unique_id", uniqueId);
    }
}
