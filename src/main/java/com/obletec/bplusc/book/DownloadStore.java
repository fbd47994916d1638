package com.obletec.bplusc.book;

import com.obletec.bplusc.daoframework.DownloadDao;
import com.obletec.bplusc.daoframework.DownloadDao.Properties;
import com.obletec.bplusc.daoframework.DownloadInfo;
import com.obletec.bplusc.util.StringUtil;

import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.query.WhereCondition.StringCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access facade of download table.
 */
public class DownloadStore {

	// Data access object
	private DownloadDao dao;

	// Initialize on demand
	DownloadStore() {
		// Needs DaoManager's session to be ready when the holder first builds this instance.
		dao = DaoManager.getDaoSession().getDownloadDao();
	}

	/**
	 * Gets the instance of downloads store.
	 */
	public static DownloadStore getInstance() {
		return DownloadStoreHolder.instance;
	}

	/**
	 * Loads all records.
	 */
	public List loadAll() {
		// Stays an empty list if the query throws, so callers get a list either way.
		List list = new ArrayList();
		try {
			// Highest Order value first.
			list = dao.queryBuilder().orderDesc(Properties.Order).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads the records whose content type is not "7". */
	public List loadNotSevenState() {
		// The content type is compared as text. Rows without one are left out too, because SQL never
		// treats a comparison with NULL as true.
		WhereCondition notAssembledCondition = Properties.ContentType.notEq("7");

		List list = new ArrayList();
		try {
			list = dao.queryBuilder().where(notAssembledCondition).orderDesc(Properties.Order).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads the records, which path is not null, ordered by the path.
	 */
	public List loadWithPathOrdered() {
		List list = new ArrayList();
		try {
			// Path is a text column, so the sort is by string order, not by number.
			list = dao.queryBuilder().where(Properties.Path.isNotNull()).orderAsc(Properties.Path).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads the records, which path is null and totalSize is not negative.
	 */
	public List loadPendingSized() {
		// Selects rows with no path and a known size. ResetDownloadTask sets TotalSize to -1, so
		// reset rows drop out of this query.
		WhereCondition pathCondition = Properties.Path.isNull();
		WhereCondition totalSizeCondition1 = Properties.TotalSize.isNotNull();
		String columnName = Properties.TotalSize.columnName;
		// This raw fragment takes its column name from the DAO property. With sizes 0, 512 and -1,
		// only the first two rows pass.
		WhereCondition totalSizeCondition2 = new StringCondition(columnName + " >= 0");

		List list = new ArrayList();
		try {
			list = dao.queryBuilder().where(pathCondition, totalSizeCondition1, totalSizeCondition2)
					.orderDesc(Properties.Order).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads the records, which format is text book.
	 */
	public List loadTextBooks() {
	    // The content type holds the file format here. Values must match one of these four strings exactly.
	    WhereCondition condition = Properties.ContentType.in("txt", "epub", "umd", "pdf");
	    List list = new ArrayList();
        try {
            // There is no ORDER BY, so row order is whatever SQLite returns.
            list = dao.queryBuilder().where(condition).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return list;
	}

	/**
	 * Loads the records by path.
	 */
	public List loadByPath(String path) {
		List list = new ArrayList();
		try {
			list = dao.queryBuilder().where(Properties.Path.eq(path)).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads the records by compound fields.
	 */
	public List loadByPathAndState(String path, String state) {
		List list = new ArrayList();
		WhereCondition pathCondition = Properties.Path.eq(path);
		// The state argument is matched against the Type column.
		WhereCondition stateCondition = Properties.Type.eq(state);
		try {
			// Rows that tie on Order come out by Id, highest first.
			list = dao.queryBuilder().where(pathCondition, stateCondition)
					.orderDesc(Properties.Order)
					.orderDesc(Properties.Id).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

    /**
     * Loads the records by customized condition.
     */
    public List loadByCondition(String condition) {
        // The string is used as SQL as it stands, so callers must supply valid syntax and quote
        // their own literals.
        WhereCondition conditionImpl = new StringCondition(condition);
        List list = new ArrayList();
        try {
            list = dao.queryBuilder().where(conditionImpl).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the records by customized condition and order by source id.
     */
    public List loadByConditionAsc(String condition) {
        WhereCondition conditionImpl = new StringCondition(condition);
        List list = new ArrayList();
        try {
            // SourceId sorts as text.
            list = dao.queryBuilder().where(conditionImpl).orderAsc(Properties.SourceId).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the records by customized condition, ordered ascending by the given column.
     */
    public List loadByConditionOrdered(String condition, String column) {
        WhereCondition conditionImpl = new StringCondition(condition);
        List list = new ArrayList();
        try {
            list = dao.queryBuilder().where(conditionImpl).orderRaw(column).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

	/**
	 * Loads the records by customized condition and order by name.
	 */
	public List loadByConditionDesc(String condition) {
		WhereCondition conditionImpl = new StringCondition(condition);
		List list = new ArrayList();
		try {
			list = dao.queryBuilder().where(conditionImpl).orderDesc(Properties.Name).list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

    /**
     * Loads the records, of which thumbnail field is empty.
     */
    public List loadWithBlankField() {
        WhereCondition conditionNull = Properties.Thumbnail.isNull();
        WhereCondition conditionBlank = Properties.Thumbnail.eq("");
        List list = new ArrayList();
        try {
            // A thumbnail counts as blank when it is either NULL or the empty string.
            list = dao.queryBuilder().whereOr(conditionNull, conditionBlank).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

	/**
	 * Finds the record with specified id.
	 */
	public DownloadInfo findById(Long id) {
        DownloadInfo info = null;
        try {
            // unique() throws if more than one row matches. That error is caught here, so null
            // means no row, several rows, or a failed query.
            info = dao.queryBuilder().where(Properties.Id.eq(id)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return info;
	}

	/**
	 * Finds the record with specified path.
	 */
	public DownloadInfo findByPath(String path) {
		try {
			// Unlike the unique-based finders, this one tolerates duplicates and returns the first
			// row SQLite yields.
			List list = dao.queryBuilder().where(Properties.Path.eq(path)).list();
			if (!list.isEmpty()) {
				return (DownloadInfo) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the record with specified path and chapter id (the field every caller names).
	 */
	public DownloadInfo findByPathAndField(String path, String sourceId) {
		DownloadInfo info = null;
		try {
			// Returns null when nothing matches, when several rows match, or on error.
			info = dao.queryBuilder().where(Properties.Path.eq(path), Properties.ChapterId.eq(sourceId)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

    /**
     * Finds the record with specified path, sourceId and description.
     */
    public DownloadInfo findByPathFieldState(String path, String sourceId, String description) {
        DownloadInfo info = null;
        try {
            WhereCondition pathCondition = Properties.Path.eq(path);
            WhereCondition sourceIdCondition = Properties.SourceId.eq(sourceId);
            // The description argument is matched against the Type column.
            WhereCondition descriptionCondition = Properties.Type.eq(description);
            info = dao.queryBuilder().where(pathCondition, sourceIdCondition, descriptionCondition).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

	/**
	 * Finds the first record with specified path and code.
	 */
	public DownloadInfo findByPathAndCode(String path, String code) {
		WhereCondition pathCondition = Properties.Path.eq(path);
		WhereCondition codeCondition = Properties.Status.eq(code);
		try {
			// Duplicates are tolerated here; the first row returned wins.
			List list = dao.queryBuilder().where(pathCondition, codeCondition).list();
			if (!list.isEmpty()) {
				return (DownloadInfo) list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the record with specified path, sourceId and code.
	 */
	public DownloadInfo findByPathFieldCode(String path, String sourceId, String code) {
		WhereCondition pathCondition = Properties.Path.eq(path);
		WhereCondition sourceIdCondition = Properties.SourceId.eq(sourceId);
		WhereCondition codeCondition = Properties.Status.eq(code);
		DownloadInfo info = null;
		try {
			info = dao.queryBuilder().where(pathCondition, sourceIdCondition, codeCondition).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Finds the record with specified identifier.
	 */
	public DownloadInfo findByIdentifier(String identifier) {
		WhereCondition condition = Properties.Identifier.eq(identifier);
		DownloadInfo info = null;
		try {
			// Returns null when nothing matches, when several rows match, or on error.
			info = dao.queryBuilder().where(condition).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Checks whether exists record with specified path.
	 */
	public boolean existsByPath(String path) {
		// Starts as true, so a count query that throws reports the path as present.
		boolean exists = true;
		WhereCondition condition = Properties.Path.eq(path);
		try {
			long count = dao.queryBuilder().where(condition).count();
			exists = (count > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Checks whether exists record with specified path and sourceid.
	 */
	public boolean existsByPathAndField(String path, String sourceId) {
		// Starts as true, so a failed count reports the pair as present.
		boolean exists = true;
		WhereCondition pathCondition = Properties.Path.eq(path);
		WhereCondition sourceIdCondition = Properties.SourceId.eq(sourceId);
		try {
			long count = dao.queryBuilder().where(pathCondition, sourceIdCondition).count();
			exists = (count > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	/**
	 * Counts all the records.
	 */
	public long count() {
		// A failed count returns -1, which cannot be confused with 0 for an empty table.
		long count = -1;
		try {
			count = dao.queryBuilder().count();
		} catch (Exception e) {
            e.printStackTrace();
		}
		return count;
	}

	/**
	 * Saves a record or update it if the id exists.
	 */
	public long save(DownloadInfo info) {
		// Returns -1 on failure; otherwise returns the row id from insertOrReplace.
		long index = -1;
		try {
			// An existing row with the same primary key is replaced as a whole.
			index = dao.insertOrReplace(info);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return index;
	}

	public void update(DownloadInfo info) {
		try {
			dao.update(info);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public void updateAll(List list) {
		try {
			// All updates in the list run in a single transaction.
			dao.updateInTx(list);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Deletes the records by customized condition
	 */
	public void deleteByCondition(String condition) {
		WhereCondition conditionImpl = new StringCondition(condition);
		try {
			// The condition is used as SQL as it stands. Objects already cached for deleted rows
			// stay in the DAO's identity scope.
			dao.queryBuilder().where(conditionImpl).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Deletes the record with specified id.
	 */
	public void deleteById(Long id) {
		WhereCondition condition = Properties.Id.eq(id);
		try {
			// Objects already cached for the deleted row stay in the identity scope.
			dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Deletes the record with specified path.
	 */
	public void deleteByPath(String path) {
		WhereCondition condition = Properties.Path.eq(path);
		// This delete has no try/catch, so any failure propagates to the caller.
		dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Deletes the record with specified identifier.
	 */
	public void deleteByIdentifier(String identifier) {
		try {
			WhereCondition condition = Properties.Identifier.eq(identifier);
			dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * Resets the download progress.
	 */
    public void resetProgress(final String id) {
        Long longId = null;
        // A null or empty id passes null on to the task.
        if (!StringUtil.isEmpty(id)) {
            try {
                longId = Long.valueOf(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A non-numeric id leaves the record as it was.
                return;
            }
        }

        // The lookup and the update run in one transaction.
        DaoManager.getDaoSession().runInTx(new ResetDownloadTask(this, longId));
	}
}
