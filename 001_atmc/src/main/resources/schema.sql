-- atmc schema (MariaDB), applied at start
SELECT 1;
