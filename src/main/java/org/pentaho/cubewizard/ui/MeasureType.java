package org.pentaho.cubewizard.ui;

import java.text.DecimalFormat;

/**
 * One measure row: source column, aggregation, format and target name, plus its table and primary
 * key column.
 */
public class MeasureType {
  static final String[] AGG_FUNCS_ARRAY = { "SUM", "AVG", "COUNT", "MIN", "MAX" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  
  static final String[] DATATYPE_VALUES = { "String", "Numeric", "Integer" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * Index 0 is "Standard", 1 is the integer pattern and 2 is the decimal pattern, all built from
   * the default locale. In a US locale these are "#,##0" and "#,##0.###".
   */
  static String[] FORMAT_ARRAY = null;

  static{
  	DecimalFormat decimalFmt=new DecimalFormat();
  	DecimalFormat intFmt=new DecimalFormat();
  	// Zero fraction digits removes the decimal part from the pattern.
  	intFmt.setMaximumFractionDigits(0);
  	FORMAT_ARRAY=new String[3];
  	FORMAT_ARRAY[0] = "Standard"; //$NON-NLS-1$
  	FORMAT_ARRAY[1] = intFmt.toLocalizedPattern(); //$NON-NLS-1$
  	FORMAT_ARRAY[2] = decimalFmt.toLocalizedPattern(); //$NON-NLS-1$
  };

  /**
   * String fields start as "" so equals calls in the cell modifier work on new measures.
   * dataTypeName and priKeyColName stay null with the no-argument constructor.
   */
  private boolean completed = false;
  private String format = ""; //$NON-NLS-1$
  private String srcField = ""; //$NON-NLS-1$
  private String summarizeBy = ""; //$NON-NLS-1$
  private String dataFieldName = ""; //$NON-NLS-1$
  private String dataTypeName;
  private String tableName = ""; //$NON-NLS-1$
  private String priKeyColName;
  
  public MeasureType() {
  }
  public MeasureType(String sourceField, String typeName, String tblName, String priKeyColName) {
    setSourceField(sourceField);
    dataTypeName = typeName;
    tableName = tblName;
    this.priKeyColName = priKeyColName;
  }
  public MeasureType(String sourceField, int sqlDataType, String tblName, String priKeyColName) {
    setSourceField(sourceField);
//  kinda nasty hack to determine the datatype based on the sql.Types[] values.
    switch (sqlDataType) {
	    case java.sql.Types.INTEGER:
	    case java.sql.Types.BIGINT:
	    case java.sql.Types.NUMERIC:
	        dataTypeName = DATATYPE_VALUES[2]; // INTEGER
	        break;
	    case java.sql.Types.FLOAT:
	    case java.sql.Types.DECIMAL:
	    case java.sql.Types.DOUBLE:
	        dataTypeName = DATATYPE_VALUES[1]; // NUMERIC
	        break;
	    case java.sql.Types.VARCHAR:
	        dataTypeName = DATATYPE_VALUES[0]; // STRING
	        break;
	    case java.sql.Types.DATE:
	    case java.sql.Types.TIME:
	    case java.sql.Types.TIMESTAMP:
	    	dataTypeName = DATATYPE_VALUES[0]; // STRING
	        break;
	    default:
	        dataTypeName = DATATYPE_VALUES[0]; // STRING
	        break;
    }
    tableName = tblName;
    this.priKeyColName = priKeyColName;
    }
  public boolean isCompleted() {
    return completed;
  }

  public String getSourceField() {
    return srcField;
  }

  public String getSummarizeBy() {
    return summarizeBy;
  }

  public String getDataFieldName() {
    return dataFieldName;
  }

  public void setCompleted(boolean b) {
    completed = b;
  }
  public void setSourceField(String sourceField) {
    srcField = sourceField;
  }
  public void setSummarizeBy(String summarizeBy) {
    this.summarizeBy = summarizeBy;
  }
  public void setDataFieldName(String dataFldNm) {
    dataFieldName = dataFldNm;
  }
  /**
   * @return Returns the format.
   */
  public String getFormat() {
    return format;
  }
  /**
   * @param format
   *            The format to set.
   */
  public void setFormat(String format) {
    this.format = format;
  }
  /**
	 * @return Returns the typeName.
	 */
	public String getTypeName() {
		return dataTypeName;
	}
	/**
	 * @param typeName The typeName to set.
	 */
	public void setTypeName(String typeName) {
		this.dataTypeName = typeName;
	}
  
	
	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}
	/**
	 * @param tableName The tableName to set.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	/**
	 * Viewers that show the object itself display its source column name.
	 */
	public String toString() {
		return getSourceField();
	}


	/**
	 * @return Returns the priKeyColName.
	 */
	public String getPriKeyColName() {
		return priKeyColName;
	}
	/**
	 * @param priKeyColName The priKeyColName to set.
	 */
	public void setPriKeyColName(String priKeyColName) {
		this.priKeyColName = priKeyColName;
	}
	
	
  /**
   * Maps a java.sql.Types code to a FORMAT_ARRAY entry. FLOAT, DECIMAL and DOUBLE get index 2.
   * Integer types, VARCHAR and date/time get index 1, and anything else gets "Standard".
   */
  public static String getFormat(
  		  int dataType) {
    String format = FORMAT_ARRAY[0];


    // kinda nasty hack to determine the format based on the sql.Types[] values.
    switch (dataType) {
    case java.sql.Types.INTEGER :
    case java.sql.Types.BIGINT :
    case java.sql.Types.NUMERIC :
      // INTEGER
      format = FORMAT_ARRAY[1]; //$NON-NLS-1$
      break;
    case java.sql.Types.FLOAT :
    case java.sql.Types.DECIMAL :
    case java.sql.Types.DOUBLE :
      // NUMERIC
      format = FORMAT_ARRAY[2]; //$NON-NLS-1$
      break;
    case java.sql.Types.VARCHAR :
      // STRING
      format = FORMAT_ARRAY[1]; //$NON-NLS-1$
      break;
    case java.sql.Types.DATE :
    case java.sql.Types.TIME :
    case java.sql.Types.TIMESTAMP :
      // String
      format = FORMAT_ARRAY[1]; //$NON-NLS-1$
      break;
    default :
      // string
      format = FORMAT_ARRAY[0]; //$NON-NLS-1$
    }
    return format;
  }  

}
