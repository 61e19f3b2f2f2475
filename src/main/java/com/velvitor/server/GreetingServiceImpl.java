/*
 * Runs the server side of a game in which players edit lines of an article's text, using MySQL for
 * accounts, articles and saved edits. Each edit is scored against a partner's edit, or, when a
 * player is alone, against a stored answer from a player whose total score is above 5000. Pairing
 * and turn-taking keep requests open with continuations. matchPlayer parks each odd-numbered
 * player in contHash until the next even-numbered player's greetServer2 resumes it. nextLine parks
 * the first submitter of a line in gameHash until the partner's submission scores both and resumes
 * it. The maps keyed by player id or game id carry waiting continuations, results and running
 * scores between these calls, and saveSentence writes each scored line through one connection that
 * getConn caches and reopens.
 */
package com.velvitor.server;

import com.velvitor.client.Article;
import com.velvitor.client.GreetingService;
import com.velvitor.client.playerResult;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.mortbay.util.ajax.Continuation;
import org.mortbay.util.ajax.ContinuationSupport;

/**
 * The server side implementation of the RPC service.
 */



public class GreetingServiceImpl extends AsyncRemoteServiceServlet implements GreetingService {
	    private final static long serialVersionUID = 1;
        /**
         * Counts arrivals in matchPlayer; starting at 1 makes the first arrival odd, and each odd
         * id waits for the following even id as its partner.
         */
        public AtomicInteger playerCounter=new AtomicInteger(1);
        /**
         * Game id handed to both players of a pair; matchPlayer advances it when a waiting odd
         * player's call comes back, so the next pair gets a new id.
         */
        public AtomicInteger gameID=new AtomicInteger(252);
        /**
         * Odd player id to the continuation of its suspended matchPlayer call, kept until the next
         * even id claims it in greetServer2 or the waiting call comes back and removes it.
         */
        Map<Integer, Continuation> contHash = new ConcurrentHashMap<>();
        /**
         * Game id to the continuation of the partner that submitted the current line first in
         * nextLine and now waits for the other.
         */
        Map<Integer, Continuation> gameHash = new ConcurrentHashMap<>();
        /**
         * Game id to the second submitter's result, left for the first submitter's resumed call to
         * save against.
         */
        Map<Integer, playerResult> resultHash = new ConcurrentHashMap<>();
        /**
         * Game id to the running score of that game across lines, added to on every line in both
         * solo and paired play.
         */
        Map<Integer, Integer> scoreHash = new ConcurrentHashMap<>();
        Random generator = new Random();
        boolean conSet = true;

        /**
         * Returns the shared connection after probing it with isClosed and a query on the test
         * table. Any exception from the probe, including the NullPointerException while conn is
         * still null on first use, leads to a new connection. If reconnecting also fails the error
         * is only printed, so callers can get back null or the old connection.
         */
        protected Connection getConn() {

		// The database name is appended directly to this base URL, so a value given through the
		// db.url property has to end with a slash.
		String url = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/"); //mysql url
		String db = "wordgame"; //database name
		String driver = "com.mysql.jdbc.Driver"; //mysql driver
		String user = "wordgame"; //database username
		String pass = ""; //database password

                // isClosed does not throw for a closed connection; createStatement or the test
                // query is what throws then and sends control to the reconnect block.
                try {conn.isClosed();
                     Statement st = conn.createStatement();
                     st.execute("Select * from test;");
                     st.close();}
                catch (Exception p)
                   {try{Class.forName(driver).newInstance();
                    // The URL parameters and the SET statements below make the session send and
                    // read text as UTF-8, with Turkish collation for comparisons and sorting.
                    conn = DriverManager.getConnection(url + db + "?useUnicode=true&characterEncoding=utf8", user, pass);
                    conn.createStatement().execute("SET character_set_client=utf8");
                    conn.createStatement().execute("SET character_set_connection=utf8");
                    conn.createStatement().execute("SET character_set_results=utf8");
                    conn.createStatement().execute("SET character_set_database=utf8");
                    conn.createStatement().execute("SET character_set_server=utf8");
                    conn.createStatement().execute("SET collation_connection=utf8_turkish_ci");
                    conn.createStatement().execute("SET collation_database=utf8_turkish_ci");
                    conn.createStatement().execute("SET collation_server=utf8_turkish_ci");
                    conSet=false;}
                        catch (Exception e)
                   {System.err.println("Mysql Connection Error: "); e.printStackTrace();}
                }
		return conn;
	}

        /**
         * Counts rows by jumping to the last row and reading its number, then rewinds to before
         * the first row so the caller can still iterate from the start. For 3 rows last() lands on
         * row 3 and 3 is returned, and an empty set gives 0. Returns -1 when the cursor cannot
         * move that way, as on a forward-only result set.
         */
        protected static int getResultSetSize(ResultSet resultSet) {
        int size = -1;

        try {
            resultSet.last();
            size = resultSet.getRow();
            resultSet.beforeFirst();
            return size;
        }
        catch(Exception ex) {
            return size;
        }
}
	/**
	 * The one connection shared by every request through getConn; the local variables named conn
	 * in the methods below hold whatever getConn returned.
	 */
	Connection conn = null;

        // Binds the given values to the statement's placeholders in order
        private static PreparedStatement prepare(Connection conn, String sql, String... params) throws SQLException {
            PreparedStatement ps = conn.prepareStatement(sql);
            // JDBC numbers placeholders from 1, hence i + 1; the number of params has to match the
            // number of ? in sql, or binding or execution throws.
            for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
            return ps;
        }

        // Salted PBKDF2 hash of a password as "salt:hash"; the salt is taken from a stored hash, or made anew
        private static String hash(String pass, String stored) throws Exception {
            byte[] salt = new byte[16];
            if (stored == null) new SecureRandom().nextBytes(salt);
            // The salt fed to PBKDF2 is this Base64 text's UTF-8 bytes, so 16 random bytes become
            // a 24-character salt. When checking a login the stored value is split at the first
            // colon, and recomputing with the same password reproduces the whole stored string.
            String s = stored == null ? Base64.getEncoder().encodeToString(salt) : stored.split(":")[0];
            // With 65536 iterations and a 256-bit key, changing either value makes every stored
            // hash stop matching.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(pass.toCharArray(), s.getBytes("UTF-8"), 65536, 256)).getEncoded();
            return s + ":" + Base64.getEncoder().encodeToString(key);
        }

/**
 * Chooses one random article row from test for the player. The first query wants an article the
 * player has no sentences for yet and that some player above 5000 has already done, so a stored
 * answer exists for solo play. With no row, next() is false and getString throws, which moves to
 * the fallback query. Columns 1 to 3 fill name, description and numeric id.
 */
public Article getInfo(playerResult input) {
        String SQL = "SELECT * FROM test WHERE test.id  NOT IN "
                    +"(SELECT DISTINCT sentences.article_id FROM sentences WHERE sentences.user1=? ) "
                    +"AND test.id IN "
                    +"(SELECT article_id FROM sentences "
                    +"WHERE sentences.user1 IN (SELECT USER FROM players WHERE players.totalscore>5000 ORDER BY RAND())) "
                    +"ORDER BY RAND() LIMIT 1;";

        Article A = new Article();
    try {
            Connection conn = getConn();
            try (PreparedStatement st2 = prepare(conn, SQL, input.getUsername())) {
            ResultSet rs2 = st2.executeQuery();
            rs2.next();
            A.setName(rs2.getString(1));
            A.setDescription(rs2.getString(2)+" ");
            A.setID(Integer.parseInt(rs2.getString(3)));

            rs2.close();}

	 }
         catch (Exception e)
         {     try { SQL = "SELECT * from test WHERE test.id NOT IN ("
                    +" SELECT DISTINCT sentences.article_id from sentences WHERE sentences.user1=?"
                    +" AND sentences.user1 IN (SELECT user FROM players WHERE players.totalscore>5000 )) ORDER BY RAND() LIMIT 1;";
        
             Connection conn = getConn();
             try (PreparedStatement st2 = prepare(conn, SQL, input.getUsername())) {
             ResultSet rs2 = st2.executeQuery();
             rs2.next();
             A.setName(rs2.getString(1));
             A.setDescription(rs2.getString(2)+" ");
             A.setID(Integer.parseInt(rs2.getString(3)));
             rs2.close();}

         }
         catch (Exception q)
         {
		    // Reaching here returns A with only the fields set before the failure; the printed
		    // trace is that of the first query's exception e.
		    System.err.println("Mysql Statement Error: "+ SQL);
		    e.printStackTrace();}
		}

        return A; 
 }
        
  // Picks a stored answer of an experienced player for the same article sentence
  public playerResult getRandomPlayer(playerResult input) {

     playerResult random = new playerResult(" ", " ", " ", 0);
     // Article id and line number are concatenated into the SQL text rather than bound; the query
     // picks one random sentence row by a player above 5000 for the same article and line.
     String SQL = "SELECT * FROM sentences"
                + " WHERE article_id="+input.getArticle().getID()
                + " AND sentence_id="+input.getCurrentLine()
                + " AND user1 IN (SELECT user FROM players WHERE totalscore>5000) ORDER BY RAND() LIMIT 1;";

     try {
            Connection conn = getConn();
            try (Statement st2 = conn.createStatement()) {
            ResultSet rs2 = st2.executeQuery(SQL);
            rs2.next();
            
            // Columns 1 and 6 to 11 follow the order saveSentence inserts: user, added text, the
            // four deleted sets, then the result line; the score is read from column 20.
            random.setUsername(rs2.getString(1));
            random.setResultAdded(rs2.getString(6));
            random.setResultDeleted(rs2.getString(7),1);
            random.setResultDeleted(rs2.getString(8),2);
            random.setResultDeleted(rs2.getString(9),3);
            random.setResultDeleted(rs2.getString(10),4);
            random.setResultLine(rs2.getString(11));
            random.setScore(Integer.parseInt(rs2.getString(20)));
            random.setOriginalText(input.getOriginalText());
            random.setGameID(input.getGameID());
            rs2.close();}
            
  
  
  
      }
     catch (Exception e)
     {
     // With no matching row, next() is false and getString throws, so the caller gets username
     // "error" with the answer fields still single spaces and score 0.
     random.setUsername("error");
     random.setOriginalText(input.getOriginalText());
     random.setGameID(input.getGameID());
     System.err.print(e.toString()); }



    return random;

	}
        
        
  /**
   * Stores one submitted line for player and returns the score used. When both arguments carry the
   * same username, as in solo play, the partner is replaced by a random stored answer. A negative
   * Score asks for the score to be computed here. nextLine passes -1 for solo play and a
   * cumulative score otherwise. It then records deleted and added words, updates both players'
   * totals and the game's articles row.
   */
  public int saveSentence(playerResult player, playerResult  player2, int Score) {
        if (player.getUsername().contentEquals(player2.getUsername()))
        {player2=this.getRandomPlayer(player);}  
      
      if (Score<0)
              {
           // The score is symmetric: the result line, the added words and deleted sets 1 to 5 are
           // compared in both directions and the fourteen results summed, the same sum nextLine
           // computes for a pair.
           Score =   player.compareLine(player2.getResultLine())
                    +player2.compareLine(player.getResultLine())
                    +player.compareAdded(player2.getResultAdded())
                    +player.compareDeleted(player2.getResultDeleted(1),1)
                    +player.compareDeleted(player2.getResultDeleted(2),2)
                    +player.compareDeleted(player2.getResultDeleted(3),3)
                    +player.compareDeleted(player2.getResultDeleted(4),4)
                    +player.compareDeleted(player2.getResultDeleted(5),5)
                    +player2.compareAdded(player.getResultAdded())
                    +player2.compareDeleted(player.getResultDeleted(1),1)
                    +player2.compareDeleted(player.getResultDeleted(2),2)
                    +player2.compareDeleted(player.getResultDeleted(3),3)
                    +player2.compareDeleted(player.getResultDeleted(4),4)
                    +player2.compareDeleted(player.getResultDeleted(5),5);
              }

         // Text goes through placeholders while ids, mode, times and comparison results are
         // concatenated. The nine ? are bound in order as player name, partner name, added text,
         // deleted sets 1 to 4, result line and original text, the last one after Score.
         String SQL =  "INSERT INTO sentences VALUES ("
                 + "?,"
                 + "?,"
                 + player.getGameID() +","
                 + player.getArticle().getID()+ ","+'"'
                 + player.getCurrentLine() +'"'+ ","
                 + "?,"
                 + "?,"
                 + "?,"
                 + "?,"
                 + "?,"
                 + "?,"
                 + player.getGameMode() +","
                 + player.sentenceTime + ",NOW(),"
                 + player.compareAdded(player2.getResultAdded())+","
                 + player.compareDeleted(player2.getResultDeleted(1),1)+","
                 + player.compareDeleted(player2.getResultDeleted(2),2)+","
                 + player.compareDeleted(player2.getResultDeleted(3),3)+","
                 + player.compareDeleted(player2.getResultDeleted(4),4)+","
                 + player.compareLine(player2.getResultLine()) +","
                 + Score +  ",?);";

     try {   Connection conn = getConn();
             try (PreparedStatement ps = prepare(conn, SQL, player.getUsername(), player2.getUsername(), player.getResultAdded(),
                     player.getResultDeleted(1), player.getResultDeleted(2), player.getResultDeleted(3),
                     player.getResultDeleted(4), player.getResultLine(), player.getOriginalText())) {ps.executeUpdate();}

  ///    WORDS QUERY
 
        if ((player.getResultLine().isEmpty()) || (player.getResultLine().contentEquals(" ")))
         {System.err.print("ALL EMPTY"); return 0;}
        else
       { String[] a=player.getResultLine().replace("\u00A0","").trim().split(" ");
          // A result line that is empty or one space returned 0 above, after the sentence row was
          // inserted but before any word or score update. Words are split on single spaces after
          // non-breaking spaces are removed; the double-space replace runs once, so three spaces
          // in a row still leave an empty entry.
          String[] o=player.getOriginalText().replace("\u00A0","").replace("  "," ").split(" ");
          // Each deleted set is padded with spaces so contains(" word ") matches whole words only:
          // with d1 " the cat " the word cat matches but ca does not.
          String d1=" "+player.getResultDeleted(1)+" ";
          System.err.print("\n O:"+player.getOriginalText().trim());
          System.err.print("\n D:"+player.getResultDeleted(1));
          System.err.print("\n d1:"+d1);
          String d2=" "+player.getResultDeleted(2)+" ";
          String d3=" "+player.getResultDeleted(3)+" ";
          String d4=" "+player.getResultDeleted(4)+" ";
          String before=" ";
          String after=" ";
          // before and after hold each original word's neighbours: before stays a single space for
          // the first word, after is a space for the last. A word found in several deleted sets
          // gets one row per set, with the set number 1 to 4 as its type; for original "the cat
          // sat" and d1 " cat ", the row is cat, the, sat with type 1.
          for (int i = 0; i < o.length; i++)
             {if (i>0) before=o[i-1].trim();
               if (i<o.length-1) after=o[i+1].trim(); else after=" ";
               System.err.print("\n part:"+o[i].trim());
               if (d1.contains(" "+o[i].trim()+" "))
                   {  SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "1,NOW());";
                    try (PreparedStatement ps = prepare(conn, SQL, o[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                   }
              if (d2.contains(" "+o[i].trim()+" "))
                   {  SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "2,NOW());";
                    System.err.println(SQL);
                    try (PreparedStatement ps = prepare(conn, SQL, o[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                   }
              if (d3.contains(" "+o[i].trim()+" "))
                   {  SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "3,NOW());";
                    try (PreparedStatement ps = prepare(conn, SQL, o[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                   }
              if (d4.contains(" "+o[i].trim()+" "))
                   {  SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "4,NOW());";
                    try (PreparedStatement ps = prepare(conn, SQL, o[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                   }
             }

        // Added Words
              String add =" "+player.getResultAdded().replace("\u00A0","").trim()+" ";
              // orig is padded like the deleted sets and is used below to tell whether two
              // neighbouring result words already stood side by side in the original text.
              String orig =" "+player.getOriginalText().replace("\u00A0","").trim()+" ";
              before=" ";
              after=" ";
              String[] adds=add.trim().split(" ");
              String adds2="";
              String adds_reversed="";
              // Builds the added words in reverse order, each preceded by a space: added text "big
              // red" gives " red big".
              for(int i = adds.length-1;i>=0;i--){
                  adds_reversed = adds_reversed+" "+adds[i].trim();
              }
              System.err.print("\n a:"+add);
       // Walks the edited result line; each word found in the padded added text is stored with
       // type 0, using its neighbours in the result line as before and after.
       for (int i = 0; i < a.length;i++)
             {System.err.println("\n"+i+a[i]);
               if (i>0) before=a[i-1].trim();
               if( i<a.length-1) after=a[i+1].trim(); else after=" ";
               if (add.contains(" "+a[i].trim()+" "))
                   {  SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "0,NOW());";
                    try (PreparedStatement ps = prepare(conn, SQL, a[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                   }

                // word pair built from the added text that is not adjacent in the original
                if (i<a.length-1 && !orig.contains(" "+a[i]+" "+a[i+1])&& ( add.contains(" "+a[i]+" "+a[i+1]) || adds_reversed.contains(" "+a[i+1]+" "+a[i])))
                 {
                   
                   // Type 10 marks a word pair; only the first word of the pair is stored, with
                   // the same before and after as its type 0 row.
                   SQL = "INSERT INTO words VALUES (?,"
                    + "?,"
                    + "?,"
                    + "?,"
                    + player.getArticle().getID()+","
                    + player.getCurrentLine()+","
                    + player.getGameID()+","
                    + "10,NOW());";
                    try (PreparedStatement ps = prepare(conn, SQL, a[i].trim(), before, after, player.getUsername())) {ps.executeUpdate();}
                      
                  
                 }
             }
       // Reads the player's totals and writes back old plus new: a total of 900 with Score 40
       // becomes 940, and globalTime is added to totaltime the same way. Both totals are parsed
       // from strings, so a missing player row or a null total throws and skips every later
       // update.
       String q2 ="SELECT totalscore,totaltime from players WHERE user=?;";
       int oldscore, oldtime; try (PreparedStatement q = prepare(conn, q2, player.getUsername()); ResultSet x = q.executeQuery()) {
       x.next();
       oldscore = Integer.parseInt(x.getString(1));
       oldtime = Integer.parseInt(x.getString(2));}
       String q3 = "UPDATE players SET totalscore="+(oldscore+Score)+
               ", totaltime="+(oldtime+player.globalTime)+
               " WHERE user=?;";
       try (PreparedStatement ps = prepare(conn, q3, player.getUsername())) {ps.executeUpdate();}

       // The partner updates run in their own try, so a failure there is only printed and the
       // articles update below still happens.
       try
       {q3 ="UPDATE sentences SET total_pts="+'"'+Score+'"'+" WHERE article_id="+player.getArticle().getID()+
                    " AND user1=?"+" AND total_pts<"+Score+" AND sentence_id=" +player.getCurrentLine()+" ;";
       // Raises total_pts on the partner's row for this article and line only when Score is
       // higher; the statements after it rebuild the partner's totalscore as the sum and bestscore
       // as the maximum of all their total_pts values.
       try (PreparedStatement ps = prepare(conn, q3, player2.getUsername())) {ps.executeUpdate();}

       q3 ="UPDATE players SET players.totalscore = (SELECT SUM(sentences.total_pts) AS pts"+
        " FROM sentences WHERE user1=?)"+
        " WHERE players.user=?;";
       try (PreparedStatement ps = prepare(conn, q3, player2.getUsername(), player2.getUsername())) {ps.executeUpdate();}
       
       q3 ="UPDATE players SET players.totalscore = (SELECT SUM(sentences.total_pts) AS pts"+
        " FROM sentences WHERE user1=?)"+
        " WHERE players.user=?;";
       try (PreparedStatement ps = prepare(conn, q3, player2.getUsername(), player2.getUsername())) {ps.executeUpdate();}
       
       q3 ="UPDATE players SET players.bestscore = (SELECT MAX(sentences.total_pts) AS pts"+
        " FROM sentences WHERE user1=?)"+
        " WHERE players.user=?;";
       try (PreparedStatement ps = prepare(conn, q3, player2.getUsername(), player2.getUsername())) {ps.executeUpdate();}
      }catch (Exception r)
        {
            System.err.print("BACKSCOR ERROR:"+r.toString());
        }



      // The first line of an article inserts the articles row for this user and game. Later lines
      // set timespent and completed to the current values and add Score to score, matching on user
      // and game_id.
      if (player.getCurrentLine()==1)
      {SQL = "INSERT INTO articles VALUES (?,"
                 + player.getGameID() +","
                 + player.getArticle().getID()+ ","
                 + player.getCurrentLine() +","
                 + player.globalTime+","
                 + Score+",NOW())"+";";
         System.err.print(SQL);

              try (PreparedStatement ps = prepare(conn, SQL, player.getUsername())) {ps.executeUpdate();}
       }
      else
         {SQL = "UPDATE articles SET timespent = "
                     + player.globalTime+" "
                + ",completed = " + player.getCurrentLine()+ ","
                + "score=score+"+ Score+","
                + "date=NOW()"
                + " WHERE user=?"
                + "  AND game_id="+player.getGameID()+";";
          System.err.print(SQL);
          try (PreparedStatement ps = prepare(conn, SQL, player.getUsername())) {ps.executeUpdate();}
         }
       }
      } catch (Exception e)
   {System.err.print(e.toString());}


         // Score is returned even when a database step failed, since the outer catch only prints.
         return Score;
  }
  

/**
 * Builds an HTML list of the ten players with the highest totalscore, one line such as "1. name -
 * 5200<BR>" per row, escaping names but not scores. With fewer than ten players, next() returns
 * false and getString throws, so the lines built so far are returned; any other failure also
 * returns what k holds.
 */
public String hiScores() {
    String k="";
    String SQL = "SELECT user,totalscore from players ORDER BY totalscore DESC LIMIT 10;";
        
    try{Connection conn = getConn();
                    try (Statement st2 = conn.createStatement()) {
                    ResultSet rs2 = st2.executeQuery(SQL);
                    for (int i =1; i<=10; i++)
                    {rs2.next();k=k+i+". "+SafeHtmlUtils.htmlEscape(rs2.getString(1))+" - "+rs2.getString(2)+"<BR>";}
                    st2.close();
                    rs2.close();}}
    catch (Exception e)
                 {}
    return k;}


/**
 * Logs a player in or registers a new one. Column 3 holds the stored salt:hash, column 4 the total
 * score and column 8 the total time. A matching password updates lastlogin and returns "0"
 * followed by score and time, such as "01200 340". Any exception on this path, including the one
 * when no row exists, leads to the registration block.
 */
@Override

  public String greetServer(playerResult input) {

   String SQL = "SELECT * FROM players WHERE user=?;";
   String SQL2 = "INSERT INTO players (user,pass,firstlogin,lastlogin) VALUES ("
                 + "?,"
                 + "?,NOW(),NOW());";
   String SQL3 = "UPDATE players SET lastlogin=NOW() WHERE user=?;";




       try {
               Connection conn = getConn();
               try (PreparedStatement st2 = prepare(conn, SQL, input.getUsername())) {
               ResultSet rs2 = st2.executeQuery();
               rs2.next();
               String pass2 = rs2.getString(3);
               String pscore2 = rs2.getString(4);
               String ptotaltime = rs2.getString(8);

			   rs2.close();
               // hash reuses the salt before the colon in pass2, so the result equals pass2 only
               // for the same password.
               if (!hash(input.getPassword(), pass2).contentEquals(pass2)) return "wrong password";
               else
               {try (PreparedStatement st3 = prepare(conn, SQL3, input.getUsername())) {
               st3.executeUpdate();}
            return "0" + pscore2 +" "+ ptotaltime;}
               }}

      catch (Exception e)
        {
               try{

               Connection conn = getConn();
               // The insert is prepared before the empty-password check, but returning there
               // closes it unexecuted, so no row is written for an empty password.
               try (PreparedStatement st3 = prepare(conn, SQL2, input.getUsername(), hash(input.getPassword(), null))) {

               if (input.getPassword().isEmpty()) {return "enter a password";}
               st3.executeUpdate();}


               // In the same layout as a login reply, this is a leading 1 for a new player
               // followed by score 0 and time 0.
               return "10 0";
               }
              catch (Exception c)
            { return "You have completed all the articles. Thank you for your contribution!";}
          
           
        }

      
  }

/**
 * Returns the article text both partners edit. An odd id reads it from its own article. An even id
 * takes the waiting partner with id one lower out of contHash, reads the article stored on that
 * continuation and resumes the partner's suspended matchPlayer call. Without that entry, as after
 * the partner's wait ended, it returns "error".
 */
@Override
  public String greetServer2(playerResult input) {
  String pdata = "";
                    if (input.getPid()%2==1)
                   { System.err.print("PLAYER 1 data \n"+input.getPid());
                     pdata = input.getArticle().getDescription();}
                   else
                     {
                      HttpServletRequest request = this.getThreadLocalRequest();
                      Continuation continuation = ContinuationSupport.getContinuation(request, null);
                      if (contHash.containsKey(input.getPid()-1))
                          { System.err.print("PLAYER 2 data \n"+input.getPid());
                            continuation = contHash.remove(input.getPid()-1);
                            playerResult playerO=(playerResult)continuation.getObject();
                            pdata=playerO.getArticle().getDescription();
                            continuation.resume();}
                      else {System.err.print("PLYER ERROR \n"+input.getPid()); pdata = "error";}
                    }
                          return pdata;

  }

    /**
     * Looks up a word on a dictionary web page whose base URL comes from the dictionary.url
     * property, and returns a slice of its HTML. The slice starts 10 characters after the start of
     * the dr_en_tr marker and ends at the first </tbody> before /html. Without the marker the
     * reply is the word and a colon; non-HTML content gives the empty string.
     */
    @Override
    public String sesliSozluk(String sozcuk) {
        String mData = "";
            try {
             WebFile read = new WebFile(System.getProperty("dictionary.url", "http://203.0.113.20/?word=")+sozcuk);
                String MIME = read.getMIMEType();
                Object content = read.getContent();
                if (MIME.equals("text/html") && content instanceof String) {
                        mData = (String) content;
                        if (mData.contains("dr_en_tr"))
                        {
                        // If the indexes do not fit, as when /html comes before the marker,
                        // substring throws and mData keeps the whole page, because it was assigned
                        // before the slicing.
                        mData = mData.subSequence(mData.indexOf("dr_en_tr")+10, mData.indexOf("dr_en_tr")+10+mData.substring(mData.indexOf("dr_en_tr")+10, mData.indexOf("/html")).indexOf("</tbody>")).toString() ;
                        System.err.println(mData);
                        } else mData=sozcuk+":";
                        
                }
            }catch(Exception e){
            }
        return mData;}

    @Override
    public playerResult matchPlayer(playerResult input) {

        HttpServletRequest request = this.getThreadLocalRequest();
        Continuation continuation = ContinuationSupport.getContinuation(request, null);


        // Taken when a suspended odd player's call comes back. If its own contHash entry is still
        // present, no partner claimed it, so it plays solo in mode 1. playerCounter is bumped so
        // the next arrival is odd and waits: with the counter at 2 it becomes 3. Otherwise it
        // plays in mode 2. In both cases gameID advances for the next pair.
        if (!continuation.isNew() && continuation.isPending()) {
                      gameID.incrementAndGet();
                      input= (playerResult)continuation.getObject();
                     if (contHash.containsKey(input.getPid()))
                      {input.setGameMode(1);
                       this.playerCounter.incrementAndGet();
                       contHash.remove(input.getPid());}
                      else
                        input.setGameMode(2);
             
         }

        else
        {
                   int playerID = this.playerCounter.getAndIncrement();
                   input.setPid(playerID);
                   input.setGameID(this.gameID.get());
                   input.setCurrentLine(1);

               if (playerID%2==1)
                    {
                       
                       System.err.print("PLAYER"+playerID+"SUSPENDED \n");
                       Article A=this.getInfo(input);
                       input.setArticle(A);
                       continuation.setObject(input);

////for suspend
                       contHash.put(playerID, continuation);
                       continuation.suspend(30000);
                    }
                
                   else if (contHash.containsKey(playerID-1))
                   {

                         continuation = contHash.get(playerID-1);
                         playerResult playerO=(playerResult)continuation.getObject();
                         input.setArticle(playerO.getArticle());
                         input.setGameMode(2);

                   }}
        System.err.print("PLAYER"+input.getPid()+ "beginning \n");
        return input;

}

    /**
     * Tells a client whether its partner is parked in nextLine for this game with a positive wait
     * value: "1" if so, otherwise "0", each followed by the high-score HTML. Comparing player ids
     * keeps the caller's own parked request from counting.
     */
    @Override
    
    public String waitCall(playerResult input) {
        
        HttpServletRequest request = this.getThreadLocalRequest();
        Continuation continuation = ContinuationSupport.getContinuation(request, null);
        playerResult playerX=new playerResult(" "," "," ",0);
        String hs=" ";

  if (gameHash.containsKey(input.getGameID()))
                    {continuation = gameHash.get(input.getGameID());
                     playerX=(playerResult)continuation.getObject();}
                    hs=hiScores();
                    if (playerX.getWait()>0&&!Objects.equals(input.getPid(), playerX.getPid()) )
                      { return "1"+hs;} else
                      { return "0"+hs;}



    }

    /**
     * Handles one submitted line. In mode 2, the first partner to submit waits in gameHash under
     * the game id for up to 30000 ms. The second scores both results against each other, puts its
     * own result in resultHash and adds the score to the game's total in scoreHash. It then saves
     * and resumes the first, whose returning call saves with the same total. Other modes score
     * against a stored answer.
     */
    @Override
   public playerResult nextLine(playerResult input) {
   int score=0;int playerID;
   playerID=input.getPid();
   System.err.print ("PLAYER"+playerID+ "beginning \n");
   HttpServletRequest request = this.getThreadLocalRequest();
   Continuation continuation = ContinuationSupport.getContinuation(request, null);

    if (input.getGameMode()==2)
    {
          if (gameHash.containsKey(input.getGameID()))
                    {
                        // The game still being in gameHash when this call comes back means the
                        // partner did not submit during the wait, so this player switches to mode
                        // 1 and the line is saved against a random stored answer.
                        if (!continuation.isNew() && continuation.isPending()){
                            gameHash.remove(input.getGameID());
                           
                            input.setGameMode(1);
                            saveSentence(input, input,-1);
                        }
                      else
                       { continuation = gameHash.remove(input.getGameID());
                         playerResult playerX=(playerResult)continuation.getObject();

                         score = input.compareLine(playerX.getResultLine())
                                 +playerX.compareLine(input.getResultLine())
                                 +input.compareAdded(playerX.getResultAdded())
                                 +input.compareDeleted(playerX.getResultDeleted(1),1)
                                 +input.compareDeleted(playerX.getResultDeleted(2),2)
                                 +input.compareDeleted(playerX.getResultDeleted(3),3)
                                 +input.compareDeleted(playerX.getResultDeleted(4),4)
                                 +input.compareDeleted(playerX.getResultDeleted(5),5)
                                 +playerX.compareAdded(input.getResultAdded())
                                 +playerX.compareDeleted(input.getResultDeleted(1),1)
                                 +playerX.compareDeleted(input.getResultDeleted(2),2)
                                 +playerX.compareDeleted(input.getResultDeleted(3),3)
                                 +playerX.compareDeleted(input.getResultDeleted(4),4)
                                 +playerX.compareDeleted(input.getResultDeleted(5),5);
                         input.setScore(score);
                         resultHash.put(input.getGameID(),input);
                        
                         // Running total per game: with 12 stored and a line scoring 5, 17 is
                         // stored and passed to saveSentence, and being non-negative it is used
                         // there without recomputing.
                         Integer exScore=0;
                         if (scoreHash.containsKey(input.getGameID())) exScore=scoreHash.remove(input.getGameID());
                         scoreHash.put(input.getGameID(),score+exScore);
                         saveSentence(input, playerX,score+exScore);
                         System.err.print("SCORE"+score+"CUMULATIVE"+exScore+"\n");
                         score=score+exScore;

                         // Resuming lets the parked partner's call come back, where no gameHash
                         // entry remains, so it takes the pending branch below.
                         continuation.resume();
                       }
                    }
                    else  
                      {
                         if (!continuation.isNew() && continuation.isPending()){
                          // Reads the total the partner just stored, and saves this player's line
                          // against the partner's result, removing it from resultHash.
                          score = scoreHash.get(input.getGameID());
                          input.setScore(score);
                          saveSentence(input,resultHash.remove(input.getGameID()),score);
                      }
                      else {
                       System.err.print("PLAYER"+playerID+"SUSPENDED \n");

////for suspend
                       continuation.setObject(input);
                       gameHash.put(input.getGameID(), continuation);
                       continuation.suspend(30000);
                    }

 }

}
    else ////for player with no opponent
    {
                         // Solo play: saveSentence gets the player as both arguments, so it
                         // substitutes a random stored answer and computes the score; the game's
                         // previous total is added to it, so 12 stored plus a line scoring 5 gives
                         // 17.
                         int exScore=0;
                         if (scoreHash.containsKey(input.getGameID())) exScore=scoreHash.remove(input.getGameID());
                         input.setScore((this.saveSentence(input,input,-1))+exScore);
                         scoreHash.put(input.getGameID(),input.getScore());

    }
     
    return input;}
    
}
