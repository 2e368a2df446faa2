/*
 * Stand-in for the app's server, which can't be had here. It answers the calls the app makes:
 * the server time, the model look-up by VIN (from its models file), the upload of a saved sheet
 * with its photos (kept in its folder), and /pdf/NAME (the file from its folder's pdf/).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=net.milavio.stub.AppServerStub -Dexec.args="8080 target/stub-server"
 */
package net.milavio.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class AppServerStub extends NanoHTTPD {

	private final File folder;
	private final List<String[]> models = new ArrayList<String[]>();

	public AppServerStub(int port, File folder, File modelFile) throws IOException {
		super("127.0.0.1", port);
		this.folder = folder;
		for (String line : Files.readAllLines(modelFile.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				models.add(line.split("\t", -1));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		AppServerStub server = new AppServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "target/stub-server"), new File("stubs/server/models.tsv"));
		server.start(SOCKET_READ_TIMEOUT, false);
		System.out.println("App server stand-in on http://127.0.0.1:" + server.getListeningPort());
	}

	@Override
	public Response serve(IHTTPSession session) {
		// a request through a proxy names the host in its URI
		String uri = session.getUri().replaceFirst("^https?://[^/]+", "");
		try {
			Map<String, String> files = new HashMap<String, String>();
			if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
			Map<String, List<String>> params = session.getParameters();
			switch (uri) {
			case "/jsp/tablet/ServerTime.jsp":
				return text(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			case "/jsp/tablet/CommonModelSearch_Audit_new.jsp":
				return text(searchModels(param(params, "up_string")));
			case "/jsp/tablet/SaveAuditInspectSheetPhoto.jsp":
				return text(save(params, files));
			}
			File pdf = new File(folder, uri);
			if (uri.startsWith("/pdf/") && pdf.isFile()) {
				return newFixedLengthResponse(Response.Status.OK, "application/pdf", new FileInputStream(pdf), pdf.length());
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	/**
	 * "100" and the models whose VIN prefix the VIN starts with, as records of nine ● fields joined
	 * by ◈; "200" when none matches.
	 */
	private String searchModels(String vin) {
		List<String> records = new ArrayList<String>();
		for (String[] model : models) {
			if (vin.startsWith(model[0])) {
				records.add(String.join("●", Arrays.copyOfRange(model, 1, 10)));
			}
		}
		return (records.isEmpty() ? "200" : "100") + "◈" + String.join("◈", records) + "◈";
	}

	/**
	 * Checks the master's 17 fields and that de_cnt counts the 17-field detail records, then
	 * appends them to uploads.txt and keeps the photos in photos/: "100", or "300" when they don't
	 * match.
	 */
	private String save(Map<String, List<String>> params, Map<String, String> files) throws IOException {
		String master = param(params, "ms_string");
		String detail = param(params, "de_string");
		List<String> details = detail.isEmpty() ? new ArrayList<String>() : Arrays.asList(detail.split("◈", -1));
		String count = param(params, "de_cnt");
		if (master.split("●", -1).length != 17 || details.size() != (count.isEmpty() ? 0 : Integer.parseInt(count))) {
			return "300";
		}
		List<String> lines = new ArrayList<String>();
		lines.add("M\t" + param(params, "port_cd") + "\t" + master);
		for (String record : details) {
			if (record.split("●", -1).length != 17) {
				return "300";
			}
			lines.add("D\t" + record);
		}
		File photos = new File(folder, "photos");
		photos.mkdirs();
		for (Map.Entry<String, String> file : files.entrySet()) {
			Files.copy(new File(file.getValue()).toPath(), new File(photos, new File(param(params, file.getKey())).getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		Files.write(new File(folder, "uploads.txt").toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return "100";
	}

	private static String param(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static Response text(String body) {
		return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", body);
	}
}
