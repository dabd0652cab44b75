/*
 * Reads and deletes localized strings by language code. queryForVisible returns the rows whose
 * code equals the default locale's language in lowercase, and deleteLanguage removes every row
 * stored under a given code.
 */
package pl.talrotro.trackman.db.daos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import pl.talrotro.trackman.db.model.LocalizedString;

public class LocalizedStringDao extends DaoBase<LocalizedString> {

	public LocalizedStringDao(Dao<LocalizedString, Long> dao) {
		super(dao);
	}

	@Override
	public List<LocalizedString> queryForVisible() {
		// With a default locale of pl_PL this gives "pl", so only rows stored under the lowercase
		// code match.
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		QueryBuilder<LocalizedString, Long> query = dao.queryBuilder();
		try {
			query.where().eq(LocalizedString.LANGUAGE, lang);
			return query.query();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteLanguage(String lang) {
		try {
			DeleteBuilder<LocalizedString, Long> delete = dao.deleteBuilder();
			// The match is exact equality, so the caller must pass the code in the same case as it
			// is stored.
			delete.where().eq(LocalizedString.LANGUAGE, lang);
			delete.delete();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
