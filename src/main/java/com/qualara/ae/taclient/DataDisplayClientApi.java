package com.qualara.ae.taclient;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.TLAInfo;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPIException;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;

import java.util.Collection;
import java.util.List;

/**
 * Session-scoped queries over analysed documents. Every method takes the session name first and
 * declares DataDisplayAPIException for any failure, from bad input to a server error. Paged
 * searches take a page index and a page size rather than an offset and a record count, so paging
 * values used with TaClientApi cannot be passed through unchanged. The concept, type and TL
 * searches accept any Collection, so no order is implied; the category and descriptor searches and
 * all document text methods take a List. A descriptor search is scoped to a single category, while
 * a category search takes several categories. Document text methods come in overload pairs. The
 * forms with a trailing kVOnly flag are documented as returning HTML, and the three-argument forms
 * as returning text. Document ids are long throughout this interface.
 */
public interface DataDisplayClientApi {

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * category (rule) concepts. The search kind is CATEGORY_CONCEPTS.
	 *
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param categories
	 *            list of categories to search
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForCategories(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, List<String> categories, int pageIndex, int pageSize)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * descriptor concepts. The search kind is DESCRIPTOR_CONCEPTS.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param category
	 *            the category containing the descriptors
	 * @param descriptors
	 *            the descriptors to search for
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForDescriptors(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, String category, List<String> descriptors,
			int pageIndex, int pageSize) throws DataDisplayAPIException;

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * extracted concepts. The search kind is EXTRACTED_CONCEPTS.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param concepts
	 *            list of concepts to search for
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForTerms(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, Collection<String> concepts, int pageIndex, int pageSize)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * types.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param types
	 *            list of types to search for
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForTypes(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, Collection<String> types, int pageIndex, int pageSize)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * TLAs. The search kind is all terms pattern TLAs.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param tlaSequences
	 *            list of TLA sequences to search for
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTerms(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, Collection<String> tlaSequences, int pageIndex,
			int pageSize) throws DataDisplayAPIException;

	/**
	 * This method is used to get TermTypes document occurrence information for
	 * TLAs. The search kind is all types pattern TLAs.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param dataDisplayConfig
	 *            configuration information used to read the data
	 * @param tlaSequences
	 *            list of TLA sequences to search for
	 * @param pageIndex
	 *            the index of the current page
	 * @param pageSize
	 *            the number of elements per page
	 * @return the next page of document occurrence information
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             invalid search kind, invalid input or server failure)
	 */
	PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTypes(String sessionName,
			DataDisplayAPI.DataDisplayConfig dataDisplayConfig, Collection<String> tlaSequences, int pageIndex,
			int pageSize) throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * category highlighting.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param categories
	 *            various occurrences are highlighted using their category in
	 *            the same colour
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document in HTML format
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForCategories(String sessionName, List<String> categories, long iDocID, boolean kVOnly) throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * descriptor highlighting.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param descriptors
	 *            the descriptors to highlight within the document text
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document in HTML format
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForDescriptors(String sessionName, List<String> descriptors, long iDocID, boolean kVOnly)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * type highlighting.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param types
	 *            the types to highlight within the document text
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document in HTML format
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForTypes(String sessionName, List<String> types, long iDocID, boolean kVOnly)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * term highlighting.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param terms
	 *            the terms to highlight within the document text
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document in HTML format
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForTerms(String sessionName, List<String> terms, long iDocID, boolean kVOnly)
			throws DataDisplayAPIException;

	/**
	 * Document text view paired by name with getMatchingDocInfoForTLTypes. It keeps the argument
	 * order of the other document text methods: session, highlight list, long document id, then
	 * kVOnly. It declares the same DataDisplayAPIException as its siblings.
	 */
	String getDocumentTextForTLTypes(String sessionName, List<String> types, long iDocID, boolean kVOnly)
			throws DataDisplayAPIException;

	/**
	 * Document text view paired by name with getMatchingDocInfoForTLTerms. It uses the same
	 * argument order and kVOnly flag as getDocumentTextForTerms, and it declares the same
	 * DataDisplayAPIException.
	 */
	String getDocumentTextForTLTerms(String sessionName, List<String> terms, long iDocID, boolean kVOnly)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * category highlighting.
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param categories
	 *            various occurrences are highlighted using their category in
	 *            the same colour
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document as text
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForCategories(String sessionName, List<String> categories, long iDocID)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * descriptor highlighting (not marked up).
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param descriptors
	 *            the descriptors to highlight within the document text
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document as text
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForDescriptors(String sessionName, List<String> descriptors, long iDocID)
			throws DataDisplayAPIException;

	/**
	 * This method is used to get HTML document text for a single document with
	 * type highlighting (not marked up).
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param types
	 *            the types to highlight within the document text
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document as text
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForTypes(String sessionName, List<String> types, long iDocID) throws DataDisplayAPIException;

	/**
	 * This method is used to get document text for a single document with
	 * term highlighting (not marked up).
	 * 
	 * @param sessionName
	 *            the session used to retrieve the data
	 * @param terms
	 *            only matching terms are highlighted
	 * @param iDocID
	 *            the ID of the document to view
	 * @return the document as text
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of any error (API usage -
	 *             null session name or category, or invalid search kind, doc ID
	 *             or server failure)
	 */
	String getDocumentTextForTerms(String sessionName, List<String> terms, long iDocID) throws DataDisplayAPIException;

	/**
	 * Three-argument form of getDocumentTextForTLTypes, without kVOnly. Its sibling three-argument
	 * text methods are documented as returning text rather than HTML.
	 */
	String getDocumentTextForTLTypes(String sessionName, List<String> types, long iDocID)
			throws DataDisplayAPIException;

	/**
	 * Three-argument form of getDocumentTextForTLTerms, without kVOnly. It matches
	 * getDocumentTextForTerms in shape and has the same document id type.
	 */
	String getDocumentTextForTLTerms(String sessionName, List<String> terms, long iDocID)
			throws DataDisplayAPIException;

	/**
	 * Retrieve the list of concepts in the given document.
	 *
	 * @param iDocID
	 *            The given document id
	 * @return the concepts contained in the document.
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of API usage error
	 */
	List<TermInfo> getConceptsInDoc(String sessionName, long iDocID) throws DataDisplayAPIException;

	/**
	 * Retrieve the list of TLAs in the given document.
	 *
	 * @param iDocID
	 *            The given document id
	 * @return the TLAs contained in the document.
	 * @throws DataDisplayAPIException
	 *             Exception will be thrown in case of API usage error
	 */
	List<TLAInfo> getTLsInDoc(String sessionName, long iDocID) throws DataDisplayAPIException;

	/**
	 * This method updates document markers values for the list of documents
	 * presented as ASBF ids.
	 *
	 * @param sessionName
	 *            the session to mark documents
	 * @param docIds
	 *            list of document ids (ASBF ids) to be marked
	 * @param markerFieldName
	 *            name of the field to mark
	 * @throws DataDisplayAPIException
	 *             Error marking documents
	 */
	void markDocuments(String sessionName, List<String> docIds, String markerFieldName)
			throws DataDisplayAPIException;

	/**
	 * This method clears (sets to zero) all (if any) document markers in the
	 * session specified
	 *
	 * @param sessionName
	 *            the session to clear marker from
	 * @throws DataDisplayAPIException
	 *             Error clearing markers
	 */
	void clearFlags(String sessionName) throws DataDisplayAPIException;

}
