package com.qualara.ae.taclient.local;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.TLAInfo;
import com.ibm.spss.textanalytics.TLASimulationInfo;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.catbuilder.GetLinksConfig;
import com.ibm.spss.textanalytics.catbuilder.LinkInfo;
import com.ibm.spss.textanalytics.extractor.XtrTopMostFreqConfig;
import com.ibm.spss.textanalytics.tla.TLATopMostFreqConfig;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.local.LocalClient;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.resttaapi.ResttaHelpers;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.TaClientUtils;
import com.qualara.ae.taclient.exception.TaClientApiException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * The text-analytics client of one user, in process: the queries of TaClientApi on the repository
 * named by the session (through the same helpers as the REST layer; paging by offset and record
 * count) and the extraction runs through TaClientUtils. A repository that cannot be read is
 * UNKNOWN_ERROR. It does not implement TaClientApi: createDataSource(stub, name, jdbcUrl, fields,
 * password) is left out, since nothing shows how a data source is made from a JDBC URL and fields.
 */
public class LocalTaClient {

	private final User user;
	private final Locale locale;

	public LocalTaClient(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	/** The page (from 1) of nbRecords elements that holds the element at offset. */
	private static int page(int offset, int nbRecords) {
		return nbRecords <= 0 ? 1 : offset / nbRecords + 1;
	}

	private static ApiException failed(StorageException e) {
		return new ApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage());
	}

	private static TaClientApiException unchecked(StorageException e) {
		return new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage());
	}

	public PagedResult<TermInfo> getTopMostFrequentConcepts(String sessionName, XtrTopMostFreqConfig config, int offset, int nbRecords) throws ApiException {
		try {
			return ResttaHelpers.getTopMostFrequentXtrElems(sessionName, config, nbRecords, page(offset, nbRecords));
		} catch (StorageException e) {
			throw failed(e);
		}
	}

	/** As getTopMostFrequentConcepts: the configuration says whether terms or types are counted. */
	public PagedResult<TermInfo> getTopMostFrequentTypes(String sessionName, XtrTopMostFreqConfig config, int offset, int nbRecords) throws ApiException {
		return getTopMostFrequentConcepts(sessionName, config, offset, nbRecords);
	}

	public PagedResult<TLAInfo> getTopMostFrequentTermPatterns(String sessionName, TLATopMostFreqConfig config, int offset, int nbRecords) throws ApiException {
		try {
			return ResttaHelpers.getTopMostFrequentPatternElems(sessionName, config, nbRecords, page(offset, nbRecords));
		} catch (StorageException e) {
			throw failed(e);
		}
	}

	/** As getTopMostFrequentTermPatterns: the configuration says whether term or type patterns are counted. */
	public PagedResult<TLAInfo> getTopMostFrequentTypePatterns(String sessionName, TLATopMostFreqConfig config, int offset, int nbRecords) throws ApiException {
		return getTopMostFrequentTermPatterns(sessionName, config, offset, nbRecords);
	}

	public List<TLASimulationInfo> getTLASimulationResults(String sessionName) throws ApiException {
		Properties props = new Properties();
		props.setProperty("repositoryName", sessionName);
		try {
			return ResttaHelpers.getTLASimulation(props);
		} catch (StorageException e) {
			throw failed(e);
		}
	}

	public PagedResult<DocInfo> getDocs(String sessionName, DocInfo.DocSearchKind searchKind, int offset, int nbRecords, String searchTerm) {
		try {
			return ResttaHelpers.getDocs(sessionName, searchKind, nbRecords, page(offset, nbRecords), searchTerm);
		} catch (StorageException e) {
			throw unchecked(e);
		}
	}

	/** The docId-th (from 0) document the search selects, its matches highlighted; in a pre block when asked. */
	public String getDoc(String sessionName, DocInfo.DocSearchKind searchKind, int docId, String searchTerm, boolean wrapPreBlock) {
		try {
			String doc = ResttaHelpers.getDoc(sessionName, searchKind, docId, searchTerm, true, false);
			return wrapPreBlock ? "<pre>" + doc + "</pre>" : doc;
		} catch (StorageException e) {
			throw unchecked(e);
		}
	}

	public PagedResult<LinkInfo> getLinks(String sessionName, GetLinksConfig linkConfig, int offset, int nbRecords) {
		try {
			return ResttaHelpers.getLinks(sessionName, linkConfig, nbRecords, page(offset, nbRecords));
		} catch (StorageException e) {
			throw unchecked(e);
		}
	}

	public int getNbLeadTermsHavingType(String sessionName, List<String> types) {
		try {
			return ResttaHelpers.getNbLeadTermsHavingType(sessionName, types);
		} catch (StorageException e) {
			throw unchecked(e);
		}
	}

	public int getNbDocs(String sessionName, String leadTerm) {
		try {
			return ResttaHelpers.getNbDocs(sessionName, leadTerm);
		} catch (StorageException e) {
			throw unchecked(e);
		}
	}

	/** Runs the extraction the properties describe (see TaClientUtils.Extraction) as this user, synchronously. */
	public void executeTA(Properties params) {
		executeTA(new LocalClient(user, locale), params, null);
	}

	/** As executeTA(params), the documents taken from the first of the fields named. */
	public void executeTA(Properties params, List<String> fieldNames) {
		Properties props = new Properties();
		props.putAll(params);
		if (fieldNames != null && !fieldNames.isEmpty()) {
			props.setProperty("textField", fieldNames.get(0));
		}
		executeTA(props);
	}

	public void executeTA(ApiStub remoteAsClient, Properties props, ExecutionListener listener) {
		String project = props.getProperty("projectName");
		TaClientUtils.syncExecuteASL(remoteAsClient, project,
				TaClientUtils.Extraction.getAslProgram(project, props.getProperty("sessionName"), props), listener);
	}

	public void executeTAScoring(ApiStub remoteAsClient, Properties props, ExecutionListener listener) {
		String project = props.getProperty("projectName");
		TaClientUtils.syncExecuteASL(remoteAsClient, project,
				TaClientUtils.InteractiveScoring.getAslProgram(project, props.getProperty("sessionName"), props), listener);
	}

	public void deleteDataSource(ApiStub remoteAsClient, String dataSourceName) {
		try {
			remoteAsClient.getDataSourceApi().deleteDataSource(dataSourceName);
		} catch (ApiException e) {
			throw new TaClientApiException(ApplicationCode.UNKNOWN_ERROR, e.getMessage());
		}
	}

	public void backupSession(String modelId) {
		ResttaHelpers.backupSession(modelId);
	}

	public void restoreSession(String modelId, String archiveName) {
		ResttaHelpers.restoreSession(archiveName, modelId);
	}
}
