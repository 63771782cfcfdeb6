/*
 * Native library "fastupdate" of helpers/NativeSQLUpdate: applies a language patch to cities.db3.
 * Patch: UTF-8, one city per line "_id TAB name TAB wiki TAB sort LF", written to the columns
 * <code>_name, <code>_wiki and <code>_sort of that city, all in one transaction.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static sqlite3 *db = NULL;
static sqlite3_stmt *stmt = NULL;
static FILE *patch = NULL;
static long total = 0, done = 0;
static char *dbPath = NULL;
static char code[3];

static void closeAll(void)
{
	if (stmt != NULL)
		sqlite3_finalize(stmt);
	if (db != NULL)
		sqlite3_close(db);
	if (patch != NULL)
		fclose(patch);
	stmt = NULL;
	db = NULL;
	patch = NULL;
}

static int prepare(const char *path, const char *patchPath, const char *lang)
{
	char sql[128];
	int c, last = '\n';

	if (strlen(lang) != 2 || lang[0] < 'a' || lang[0] > 'z' || lang[1] < 'a' || lang[1] > 'z')
		return 0;
	patch = fopen(patchPath, "r");
	if (patch == NULL)
		return 0;
	total = 0;
	done = 0;
	while ((c = fgetc(patch)) != EOF) {
		if (c == '\n')
			total++;
		last = c;
	}
	if (last != '\n')
		total++;
	rewind(patch);
	if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL) != SQLITE_OK)
		return 0;
	sqlite3_busy_timeout(db, 5000);
	if (sqlite3_exec(db, "BEGIN", NULL, NULL, NULL) != SQLITE_OK)
		return 0;
	snprintf(sql, sizeof(sql), "UPDATE cities SET %s_name=?, %s_wiki=?, %s_sort=? WHERE _id=?", lang, lang, lang);
	if (sqlite3_prepare_v2(db, sql, -1, &stmt, NULL) != SQLITE_OK)
		return 0;
	strcpy(code, lang);
	free(dbPath);
	dbPath = strdup(path);
	return dbPath != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_jalmezo_towngamehelper_helpers_NativeSQLUpdate_prepareForUpdate(JNIEnv *env, jclass cls, jstring jDbPath, jstring jPatchPath, jstring jLangCode)
{
	const char *path, *patchPath, *lang;
	int ok;

	closeAll();
	if (jDbPath == NULL || jPatchPath == NULL || jLangCode == NULL)
		return JNI_FALSE;
	path = (*env)->GetStringUTFChars(env, jDbPath, NULL);
	patchPath = (*env)->GetStringUTFChars(env, jPatchPath, NULL);
	lang = (*env)->GetStringUTFChars(env, jLangCode, NULL);
	ok = path != NULL && patchPath != NULL && lang != NULL && prepare(path, patchPath, lang);
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, jDbPath, path);
	if (patchPath != NULL)
		(*env)->ReleaseStringUTFChars(env, jPatchPath, patchPath);
	if (lang != NULL)
		(*env)->ReleaseStringUTFChars(env, jLangCode, lang);
	if (!ok)
		closeAll();
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* One line "_id TAB name TAB wiki TAB sort"; 0 on a bad line or an SQL error. */
static int applyLine(char *line)
{
	char *name, *wiki, *sort, *end;
	long id, rank;
	size_t len = strlen(line);

	while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
		line[--len] = '\0';
	name = strchr(line, '\t');
	wiki = name != NULL ? strchr(name + 1, '\t') : NULL;
	sort = wiki != NULL ? strchr(wiki + 1, '\t') : NULL;
	if (sort == NULL)
		return 0;
	*name++ = '\0';
	*wiki++ = '\0';
	*sort++ = '\0';
	id = strtol(line, &end, 10);
	if (end == line || *end != '\0')
		return 0;
	rank = strtol(sort, &end, 10);
	if (end == sort || *end != '\0')
		return 0;
	sqlite3_reset(stmt);
	sqlite3_bind_text(stmt, 1, name, -1, SQLITE_TRANSIENT);
	sqlite3_bind_text(stmt, 2, wiki, -1, SQLITE_TRANSIENT);
	sqlite3_bind_int64(stmt, 3, rank);
	sqlite3_bind_int64(stmt, 4, id);
	return sqlite3_step(stmt) == SQLITE_DONE;
}

JNIEXPORT jint JNICALL Java_com_jalmezo_towngamehelper_helpers_NativeSQLUpdate_updateLinesForProgress(JNIEnv *env, jclass cls)
{
	char *line = NULL;
	size_t size = 0;
	long chunk = total / 100 + 1;
	int result = 0;

	if (stmt == NULL)
		return -1;
	while (chunk-- > 0 && done < total) {
		if (getline(&line, &size, patch) < 0 || !applyLine(line)) {
			result = -1;
			break;
		}
		done++;
	}
	free(line);
	if (result == 0 && done >= total)
		result = 1;
	return result;
}

JNIEXPORT void JNICALL Java_com_jalmezo_towngamehelper_helpers_NativeSQLUpdate_endTransaction(JNIEnv *env, jclass cls)
{
	if (db != NULL) {
		sqlite3_finalize(stmt);
		stmt = NULL;
		if (done < total || sqlite3_exec(db, "COMMIT", NULL, NULL, NULL) != SQLITE_OK)
			sqlite3_exec(db, "ROLLBACK", NULL, NULL, NULL);
	}
	closeAll();
}

JNIEXPORT void JNICALL Java_com_jalmezo_towngamehelper_helpers_NativeSQLUpdate_createIndex(JNIEnv *env, jclass cls)
{
	sqlite3 *index_db = NULL;
	char sql[128];

	if (dbPath == NULL)
		return;
	snprintf(sql, sizeof(sql), "CREATE INDEX IF NOT EXISTS index_%s_sort ON cities(%s_sort)", code, code);
	if (sqlite3_open_v2(dbPath, &index_db, SQLITE_OPEN_READWRITE, NULL) == SQLITE_OK) {
		sqlite3_busy_timeout(index_db, 5000);
		sqlite3_exec(index_db, sql, NULL, NULL, NULL);
	}
	sqlite3_close(index_db);
}
