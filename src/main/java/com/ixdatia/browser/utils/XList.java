/*
 * Holds several lists, each keyed by an integer type, and exposes them as one flattened sequence
 * in the order their types were first added. The add and replace methods create a type's list on
 * first use. The index-based lookups walk the map in that order, subtracting each list's size from
 * the index until it lands inside a list. They return null or -1 when the index runs past the end.
 */
package com.ixdatia.browser.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XList {
    /**
     * Insertion order of the keys sets the order of the sections in the flattened view. Re-adding
     * to an existing key keeps that key's position.
     */
    LinkedHashMap<Integer, List> mData = new LinkedHashMap<>();

    /**
     * An existing list is cleared in place, not replaced, so its type keeps its place in the
     * order. The elements are copied in, so the caller's list is not kept.
     */
    public void replace(int listType, List list) {
        List data = mData.get(listType);
        if (data == null) {
            data = new ArrayList();
            mData.put(listType, data);
        } else {
            data.clear();
        }

        if (list != null) {
            data.addAll(list);
        }
    }

    public void append(int listType, List list) {
        List data = mData.get(listType);
        if (data == null) {
            data = new ArrayList();
            mData.put(listType, data);
        }

        if (list != null) {
            data.addAll(list);
        }
    }

    /**
     * Leaves the type holding exactly the given item, which may be null, after any earlier
     * contents are dropped.
     */
    public void replaceWithItem(int listType, Object item) {
        List data = mData.get(listType);
        if (data == null) {
            data = new ArrayList();
            mData.put(listType, data);
        }

        data.clear();
        data.add(item);
    }

    public void appendItem(int listType, Object item) {
        List data = mData.get(listType);
        if (data == null) {
            data = new ArrayList();
            mData.put(listType, data);
        }

        data.add(item);
    }

    /**
     * Sums every type's list, so this total is the range of valid indexes for get, getType and
     * getTypeIndex.
     */
    public int size() {
        int size = 0;
        for (Map.Entry<Integer, List> entry : mData.entrySet()) {
            List value = entry.getValue();
            if (value != null) {
                size += value.size();
            }
        }

        return size;
    }

    public int size(int listType) {
        List data = getTypeData(listType);
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    // The typed lists are walked in insertion order as one flattened list
    public Object get(int index) {
        // With type 5 holding 2 items and then type 3 holding 3, index 3 skips the first list (3 >
        // 1) and becomes offset 1, so it returns element 1 of type 3. Empty lists are always
        // skipped.
        int offSet = index;
        for (Map.Entry<Integer, List> entry : mData.entrySet()) {
            List list = entry.getValue();
            if (list != null) {
                if (offSet > list.size() - 1) {
                    offSet -= list.size();
                    continue;
                } else {
                    return list.get(offSet);

                }
            }

        }
        return null;
    }

    /**
     * Uses the same walk as get but returns the map key of the list the index falls in, or -1 past
     * the end.
     */
    public int getType(int index) {
        int offSet = index;

        for (Map.Entry<Integer, List> entry : mData.entrySet()) {
            List list = entry.getValue();
            if (list != null) {
                if (offSet > list.size() - 1) {
                    offSet -= list.size();
                    continue;
                } else {
                    return entry.getKey();
                }
            }
        }

        return -1;
    }

    /**
     * Gives the position within its own type's list, which is the offset left after the earlier
     * lists are subtracted.
     */
    public int getTypeIndex(int index) {
        int offSet = index;

        for (Map.Entry<Integer, List> entry : mData.entrySet()) {
            List list = entry.getValue();
            if (list != null) {
                if (offSet > list.size() - 1) {
                    offSet -= list.size();
                    continue;
                } else {
                    return offSet;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the stored list itself, so changes to it change this container. Returns null for a
     * type that was never added.
     */
    public List getTypeData(int listType) {
        return mData.get(listType);
    }

    public void clear(int listType) {
        List value = mData.get(listType);
        if (value != null) {
            value.clear();
        }
    }

    /**
     * Removes the type keys as well, so types added later start a fresh order.
     */
    public void clearWithMeta() {
        mData.clear();
    }

    /**
     * Empties each list but keeps every key, so the order of the types survives for later appends.
     */
    public void clear() {
        for (Map.Entry<Integer, List> entry : mData.entrySet()) {
            List value = entry.getValue();
            if (value != null) {
                value.clear();
            }
        }
    }
}
