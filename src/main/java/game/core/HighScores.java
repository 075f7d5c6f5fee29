/*
 * Keeps a five-entry high-score table, ranked highest first, in a MIDP record store named by the
 * constructor argument, one record per rank holding an int score followed by a UTF name. The names
 * and scores arrays are the shared in-memory copy. Each getter opens the store, reloads the arrays
 * from it and closes it again, so it answers from what is stored at the time of the call. addEntry
 * loads, inserts a new score, writes all five records back and closes. Store errors are printed
 * and swallowed rather than thrown.
 */
package game.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores
{
        /**
         * Null until openStore succeeds. If opening fails it keeps its previous value, and later
         * store calls fail inside their own try blocks, where the exception is printed.
         */
        private RecordStore store=null;
        private String storeName="";
        public String names[] = new String[5];
        /**
         * saveRecords, addEntry and the getters use only indices 0 to 4, with index 0 holding the
         * highest score.
         */
        public int scores[] = new int[10];
        public String displayLines[]= new String[5];

        
        // Initialize the data in the class
        public HighScores(String name)
        {
            // On a fresh store loadRecords finds no records and fills the defaults. The save that
            // follows then writes them as records 1 to 5, so the store is seeded before any getter
            // runs.
            storeName=name;
            openStore();
            loadRecords();
            // Write the current data back to the store
            saveRecords();
            closeStore();
        }
        /**
         * Seeds five placeholder names with scores 100 down to 20 in steps of 20, already in the
         * descending order that addEntry relies on.
         */
        public void setDefaults()
        {
            names[0]="老大";
            names[1]="老二";
            names[2]="老三";
            names[3]="老四";
            names[4]="小五";
            scores[0]=100;
            scores[1]=80;
            scores[2]=60;
            scores[3]=40;
            scores[4]=20;
        }
        /**
         * Passing true creates the store when it does not exist yet, so the first run gets an
         * empty store that loadRecords treats as needing defaults.
         */
        public void openStore()
        {
            try
            {
                // Open the record store (or create it) if necessary            
                store = RecordStore.openRecordStore(storeName,true);
            }
            catch (Exception e)
            {
                System.out.println("Error opening"+storeName+":"+e.toString());
            }        
        }
        public void closeStore()
        {
            try
            {
                // Close the RecordStore and release resources
               store.closeRecordStore();
            }
            catch (Exception e)
            {
                System.out.println("Error closing"+e.toString());
            }        
        }
        public void saveRecords() 
        {
            try
            {
                // Record ids start at 1, so overwriting records 1 to 5 requires exactly five to
                // exist. Any other count takes the add branch, which appends five new records
                // after whatever is already there.
                if(store.getNumRecords()!=5)
                {
                    for(int i=0;i<5;i++)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream daos = new DataOutputStream(baos);
                    daos.writeInt(scores[i]);
                    daos.writeUTF(names[i]); 
                    byte[] buffer = baos.toByteArray();
                    // Each record is the 4-byte big-endian score, then a 2-byte length and the
                    // modified UTF-8 bytes of the name, which is the layout loadRecords reads
                    // back.
                    store.addRecord(buffer,0, baos.size());
                    baos.close();
                    daos.close();
                }
                }
                else
                {
                     for(int i=0;i<5;i++)
                {
                   try{
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream daos = new DataOutputStream(baos);
                    daos.writeInt(scores[i]);
                    daos.writeUTF(names[i]); 
                    byte[] buffer = baos.toByteArray();
                    // Rank i is stored in record id i+1. A failure on one rank is printed and the
                    // loop goes on to the remaining ranks.
                    store.setRecord(i+1,buffer,0,buffer.length);
                    baos.close();
                   daos.close();
                   }
                   catch(Exception e)
                   {
                       System.out.println("Error adding record full"+i+e.toString());
                   }
                }                    
                }               
            }
            catch (Exception e)
            {
                System.out.println("Error saving"+storeName+":"+e.toString());
            }
        }
        /**
         * Each getter re-reads the store before answering, so it returns the stored value even if
         * the arrays were changed in memory without saving.
         */
        public int getTopScore()
        {
            openStore();
            loadRecords();
            closeStore();
            return scores[0];
        }
        public int getLowestScore()
        {
            openStore();
            loadRecords();
            closeStore();
            return scores[4];    
        }
        public String getTopName()
        {
            openStore();
            loadRecords();
            closeStore();
            return names[0];           
        }
        public String getLowestName()
        {
            openStore();
            loadRecords();
            closeStore();
            return names[4];    
        }
        public String getName(int id)
        {        
            openStore();
            loadRecords();
            closeStore();
            return names[id];
                }
        public int getScore(int id)
        {
            openStore();
            loadRecords();
            closeStore();
            return scores[id];
        }
        /**
         * Builds each line as the name, three spaces and the score, so rank 0 with default data
         * ends in "   100". The same array object is refilled and returned on every call.
         */
        public String[] getDisplayLines()
        {
            openStore();
            loadRecords();
            closeStore();
            for(int i=0;i<5;i++)
            {
                displayLines[i]=names[i]+"   "+scores[i];
            }
            return displayLines;
        }
        public void refresh()
        {
            openStore();
            loadRecords();
            closeStore();
        }        
        public void reload() 
        {
            openStore();
            loadRecords();
            closeStore();
        }
        public void loadRecords() 
        {
            try 
            {
                // Get the number of records in the store
                // if there are none use the default values
                if (store.getNumRecords()<=0) 
                {
                    setDefaults();
                }
                else
                {
                // Starts with a 5-byte buffer and swaps in a larger one whenever a record is
                // bigger, so one buffer serves all records. Bytes left over from a longer earlier
                // record are never read, because readUTF stops at the encoded name length.
                byte[] recData = new byte[5];
                // Found Records read them into the array
                int record=0;
                // Reads record ids 1 to getNumRecords in order, so the ids must be contiguous.
                // Record i+1 fills rank i.
                for (int i = 0; i < store.getNumRecords(); i++) 
                {
                     if(store.getRecordSize(i+1)>recData.length)
                     {
                        recData=new byte[store.getRecordSize(i+1)] ;
                     }
                    store.getRecord(i+1, recData, 0);
                    ByteArrayInputStream  bais = new ByteArrayInputStream (recData);
                    DataInputStream bis = new DataInputStream(bais);
                    scores[record]= bis.readInt();
                    names[record]=bis.readUTF();
                    record++;                      
                }
                }
            } 
            catch (Exception e) 
            {
                System.out.println("Error reading record "+e.toString());
            }
        }
        
        /**
         * Deletes by record id on the store field as it stands, without opening it, so the caller
         * must have called openStore first. A failure is printed.
         */
        public void deleteRecord(int id)
        {
             try 
            {
                store.deleteRecord(id);
                
            } 
            catch (Exception e) 
            {
                System.out.println("Error del record"+e.toString());
            }
        }
        public void addEntry(String newName,int newScore) 
        {
                openStore();
                loadRecords();
                boolean inserted=false;
                // Finds the first rank whose score is strictly below newScore. A tie therefore
                // goes below the existing entry, and a score not above the lowest leaves the table
                // unchanged, though it is still saved.
                for(int i=0;i<5&!inserted;i++)
                {
                    if(scores[i]<newScore&i<=4)
                    {
                        inserted=true;
                        // Shift all scores down by one from the insertion point
                        for(int j=3;j>=i;j--)
                        {
                            // Moving from rank 3 downward overwrites rank 4 first, dropping the
                            // old lowest. For example, scores 100,80,60,40,20 with newScore 70
                            // stop at i=2: 40 shifts to rank 4, 60 to rank 3, and 70 is written at
                            // rank 2.
                            names[j+1]=names[j];
                            scores[j+1]=scores[j];
                        }
                        scores[i]=newScore;
                        names[i]=newName;
                    }
                }
                // Writes all five ranks back while the store opened above is still open, then
                // closes it.
                saveRecords();
                closeStore();                
        }   

}
