-- The word game's database: run with `mariadb -u root < src/main/sql/wordgame.sql` (drops and recreates it).
DROP DATABASE IF EXISTS wordgame;
CREATE DATABASE wordgame CHARACTER SET utf8 COLLATE utf8_turkish_ci;
DROP USER IF EXISTS 'wordgame'@'%';
CREATE USER 'wordgame'@'%' IDENTIFIED BY '';
GRANT ALL PRIVILEGES ON wordgame.* TO 'wordgame'@'%';
USE wordgame;

-- The articles: description holds the text, one sentence per line.
CREATE TABLE test (
  name VARCHAR(255),
  description TEXT,
  id INT PRIMARY KEY
);

CREATE TABLE players (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user VARCHAR(64),
  pass VARCHAR(128),  -- salt:hash (PBKDF2)
  totalscore INT NOT NULL DEFAULT 0,
  bestscore INT NOT NULL DEFAULT 0,
  firstlogin DATETIME,
  lastlogin DATETIME,
  totaltime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE sentences (
  user1 VARCHAR(64),
  user2 VARCHAR(64),
  game_id INT,
  article_id INT,
  sentence_id INT,
  added TEXT,
  deleted1 TEXT,
  deleted2 TEXT,
  deleted3 TEXT,
  deleted4 TEXT,
  line TEXT,
  gamemode INT,
  time BIGINT,
  date DATETIME,
  pts_added INT,
  pts_deleted1 INT,
  pts_deleted2 INT,
  pts_deleted3 INT,
  pts_deleted4 INT,
  pts_line INT,
  total_pts INT,
  original TEXT
);

CREATE TABLE words (
  word VARCHAR(255),
  before_word VARCHAR(255),
  after_word VARCHAR(255),
  user VARCHAR(64),
  article_id INT,
  sentence_id INT,
  game_id INT,
  type INT,
  date DATETIME
);

CREATE TABLE articles (
  user VARCHAR(64),
  game_id INT,
  article_id INT,
  completed INT,
  timespent BIGINT,
  score INT,
  date DATETIME
);

INSERT INTO test VALUES
  ('Kitap', 'Ali sabah internet sitesinden bir kitap aldı.\nKitap kısa ama çok güzel.\nAkşam bahçede elma yedi.', 1),
  ('Radyo', 'Ayşe her sabah web üzerinden radyo dinler.\nSonra bir bardak su içer.', 2),
  ('Mektup', 'Mehmet arkadaşına uzun bir email yazdı.\nCevap gelince çok sevindi.\nHemen bir kitap ısmarladı.', 3);
