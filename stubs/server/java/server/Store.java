/*
 * Part of the stand-in server (see Server): its state, tables of records, loaded from the seed file.
 * Seed format: "[table]" starts a table, its next line names the columns, each later line is one
 * record, cells separated by "|"; "#" starts a comment line; "{base}" stands for the server's URL.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Holds every table as a list of mutable LinkedHashMap rows, so a caller that changes a returned
 * row changes the stored state. Seed lines fill the tables in order. insert numbers ids as one
 * more than the largest, so 3 follows 1 and 2, and a table with no seeded columns takes its
 * columns from the given values.
 */
public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, String[]> columns = new HashMap<>();

	static Store load(File seed, String base) throws IOException {
		Store s = new Store();
		String table = null;
		String[] cols = null;
		for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				table = line.substring(1, line.indexOf(']'));
				cols = null;
			} else if (cols == null) {
				cols = line.split("\\|", -1);
				s.columns.put(table, cols);
				s.tables.put(table, new ArrayList<>());
			} else {
				String[] cells = line.replace("{base}", base).split("\\|", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < cols.length; i++) {
					row.put(cols[i], i < cells.length ? cells[i] : "");
				}
				s.tables.get(table).add(row);
			}
		}
		return s;
	}

	public List<Map<String, String>> all(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public List<Map<String, String>> where(String table, Predicate<Map<String, String>> p) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> row : all(table)) {
			if (p.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first record whose column holds the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> rows = where(table, r -> value.equals(r.get(column)));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a record with every column of the table (missing ones ""), numbering the id column. */
	public Map<String, String> insert(String table, String idColumn, Map<String, String> values) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String c : columns.getOrDefault(table, values.keySet().toArray(new String[0]))) {
			row.put(c, "");
		}
		row.putAll(values);
		if (idColumn != null) {
			int max = 0;
			for (Map<String, String> r : all(table)) {
				max = Math.max(max, Integer.parseInt(r.get(idColumn)));
			}
			row.put(idColumn, String.valueOf(max + 1));
		}
		all(table).add(row);
		return row;
	}

	/** The records of one page (1-based) of that size. */
	public static List<Map<String, String>> page(List<Map<String, String>> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** A copy of the record with only the given columns, in that order. */
	public static Map<String, String> pick(Map<String, String> row, String... cols) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String c : cols) {
			out.put(c, row.getOrDefault(c, ""));
		}
		return out;
	}
}
