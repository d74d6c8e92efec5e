/*
 * Carries one MeasureType through SWT drag and drop as bytes under a single registered type name.
 * The object is written as four strings in a fixed order: source field, table name, type name and
 * primary key column. They are read back in the same order into a new MeasureType. Everything goes
 * through the one shared instance returned by getInstance.
 */
package org.pentaho.cubewizard.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class DimensionTransfer extends ByteArrayTransfer {
  
    private static DimensionTransfer instance = new DimensionTransfer();
    private static final String TYPE_NAME = "dimension-transfer-format";//$NON-NLS-1$
    /**
     * Registered once when the class loads; getTypeIds and getTypeNames report this one id and
     * name.
     */
    private static final int TYPEID = registerType(TYPE_NAME);    
    public static DimensionTransfer getInstance () {
      return instance;
    }
    private DimensionTransfer() {
      super();
    }
    protected int[] getTypeIds() {
      return new int[] {TYPEID};
    }
    protected String[] getTypeNames() {
      return new String[] {TYPE_NAME};
    }
    protected void javaToNative(Object object, TransferData transferData) {
      byte[] bytes = toByteArray((MeasureType) object); 
      // toByteArray returns null after an IOException, and then nothing is written into the
      // transfer data.
      if (bytes != null)
      super.javaToNative(bytes, transferData);
    }
    protected Object nativeToJava(TransferData transferData) {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        return fromByteArray(bytes);
    }
    /**
     * Reads the four strings in the same order writeMeasure wrote them. A key column that was null
     * when written comes back as an empty string, not null.
     */
    private MeasureType readMeasure(MeasureType parent, DataInputStream dataIn) throws IOException{
      String srcField = dataIn.readUTF();
      String tblName = dataIn.readUTF();
      String typeName = dataIn.readUTF();
      String priKeyColName = dataIn.readUTF();
      MeasureType newMeasure = new MeasureType();
      newMeasure.setSourceField(srcField);
      newMeasure.setTableName(tblName);
      newMeasure.setTypeName(typeName);
      newMeasure.setPriKeyColName(priKeyColName);
      return newMeasure;
    }
    protected byte[] toByteArray(MeasureType measure) {
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteOut);
      byte[] bytes = null;
      try {
        writeMeasure(measure, out);
        out.close ();
        bytes = byteOut.toByteArray();
      } catch (IOException e) {}
      return bytes;
    }
    private void writeMeasure(MeasureType measure, DataOutputStream dataOut) throws IOException{
      dataOut.writeUTF(measure.getSourceField());
      dataOut.writeUTF(measure.getTableName());
      dataOut.writeUTF(measure.getTypeName());
      // A null primary key column is written as an empty string, since writeUTF needs a non-null
      // string.
      String keyColName = "";
      if(measure.getPriKeyColName()!=null){
        keyColName = measure.getPriKeyColName();
      }
      dataOut.writeUTF(keyColName);
    }
    /**
     * Returns null when the bytes can't be read as four UTF strings, for example when they are
     * truncated.
     */
    protected MeasureType fromByteArray(byte[] bytes) {
      DataInputStream in = new DataInputStream (new ByteArrayInputStream(bytes));
      try{
        return readMeasure(null, in);
      }catch (IOException e) {
        return null;
      }
    }
}
